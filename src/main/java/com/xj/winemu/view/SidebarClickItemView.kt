/*
 * A SidebarItemView using the click-item layout. The base class inflates it and sets the title;
 * these helpers then change the title or icon or request focus. initItemStyle puts back the
 * standard click-item icon.
 */
package com.xj.winemu.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.xj.winemu.R

/** Sidebar row with a title and an icon (R.id.iv_icon) that opens something when clicked. */
class SidebarClickItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SidebarItemView(context, attrs, R.layout.winemu_sidebar_click_item) {

    fun initItemStyle() {
        findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.sidebar_click_item_icon)
    }

    fun setTvName(name: String) {
        findViewById<TextView>(R.id.tv_name).text = name
    }

    fun setIvIcon(resId: Int) {
        findViewById<ImageView>(R.id.iv_icon).setImageResource(resId)
    }

    fun obtainFocus(): Boolean = requestFocus()
}
