package com.xj.winemu.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch
import com.xj.winemu.R

/** Sidebar row with a title and an on/off switch; the click listener decides the new state. */
class SidebarSwitchItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SidebarItemView(context, attrs, R.layout.winemu_sidebar_switch_item) {

    val switchState: Boolean
        get() = findViewById<Switch>(R.id.sw_state).isChecked

    fun setSwitch(open: Boolean) {
        findViewById<Switch>(R.id.sw_state).isChecked = open
    }
}
