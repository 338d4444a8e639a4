package com.xj.common.view.focus

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.xj.common.view.focus.focus.FocusDirection as Direction
import com.xj.common.view.focus.focus.FocusEvent
import com.xj.common.view.focus.focus.view.FocusableConstraintLayout

/**
 * Hands each focus key (D-pad, L1, R1) pressed inside it to a listener first; a listener that
 * returns true takes the key.
 */
open class InterceptFocusEventConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FocusableConstraintLayout(context, attrs, defStyleAttr) {
    private var focusEventListener: ((FocusEvent) -> Boolean)? = null

    fun setOnFocusEventListener(listener: (FocusEvent) -> Boolean) {
        focusEventListener = listener
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val direction = Direction.of(event.keyCode)
            if (direction != null && focusEventListener?.invoke(FocusEvent(direction, event)) == true) return true
        }
        return super.dispatchKeyEvent(event)
    }
}
