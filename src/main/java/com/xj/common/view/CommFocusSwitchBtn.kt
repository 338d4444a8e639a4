/*
 * Shows one of two switch pictures chosen from a held on/off flag, starting off. setSwitch updates
 * the flag and the picture, and can make the switch grow from 90% to full size over 120 ms. When
 * unfocused, setFocusStyle dims it to 0.8 alpha.
 */
package com.xj.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.xj.common.R

/**
 * An on/off switch drawn with the comm_switch_on/off pictures.
 */
class CommFocusSwitchBtn @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var on = false

    init {
        setImageResource(R.drawable.comm_switch_off)
    }

    fun setSwitch(on: Boolean, animate: Boolean = false) {
        this.on = on
        setImageResource(if (on) R.drawable.comm_switch_on else R.drawable.comm_switch_off)
        if (animate) {
            scaleX = 0.9f; scaleY = 0.9f
            animate().scaleX(1f).scaleY(1f).setDuration(120).start()
        }
    }

    fun getSwitch(): Boolean = on

    /** The focused look lifts the switch to full opacity. */
    fun setFocusStyle(focused: Boolean) {
        alpha = if (focused) 1f else 0.8f
    }
}
