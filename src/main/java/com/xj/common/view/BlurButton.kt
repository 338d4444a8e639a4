/*
 * Lays out a 20 dp icon and a white 14 sp label in a focusable horizontal row on a 16 dp-rounded
 * backdrop. Only init and setBlurEnable pick the backdrop. A blurView assigned later, as
 * ButtonGroupUtil does, therefore takes effect only at the next setBlurEnable call.
 */
package com.xj.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.xj.common.utils.dp

/**
 * A bottom-bar hint button: key icon and label on a rounded backdrop. With blur enabled the
 * backdrop is a frosted (translucent white) plate over [blurView]; without it, plain dark.
 */
class BlurButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val icon = ImageView(context)
    private val label = TextView(context).apply { setTextColor(Color.WHITE); textSize = 14f }
    var blurView: View? = null
    /**
     * Starts true, but blurView is still null during init, so the first backdrop is always the
     * dark one.
     */
    private var blurEnable = true

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(12.dp, 6.dp, 12.dp, 6.dp)
        addView(icon, LayoutParams(20.dp, 20.dp).apply { marginEnd = 6.dp })
        addView(label)
        isFocusable = true
        applyBackground()
    }

    fun setText(text: CharSequence) {
        label.text = text
    }

    fun setIcon(@DrawableRes res: Int) {
        icon.setImageResource(res)
    }

    fun setBlurEnable(enable: Boolean) {
        blurEnable = enable
        applyBackground()
    }

    private fun applyBackground() {
        background = GradientDrawable().apply {
            cornerRadius = 16.dp.toFloat()
            // The translucent white plate needs both the flag and a blurView; otherwise the
            // backdrop is opaque-ish dark grey. toInt() is needed because 0xCC252525 exceeds
            // Int.MAX_VALUE and is typed as Long.
            setColor(if (blurEnable && blurView != null) 0x66FFFFFF else 0xCC252525.toInt())
        }
    }
}
