/*
 * Keeps up and down D-pad presses from moving focus out of the list. On a key-down it asks where
 * focus would go, and it swallows the event when no item view of this list would receive it. Other
 * keys and key-up events pass through unchanged.
 */
package com.xj.winemu.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list that keeps D-pad focus inside itself: up/down at either end do not leave the list. */
class BoundFocusRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val focused = findFocus()
        if (event.action == KeyEvent.ACTION_DOWN && focused != null) {
            val direction = when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
                KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
                else -> 0
            }
            if (direction != 0) {
                val next = focusSearch(focused, direction)
                // Returning true consumes the press without moving focus, so focus stays on the
                // first or last item when the search leads outside the list.
                if (next == null || findContainingItemView(next) == null) return true
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
