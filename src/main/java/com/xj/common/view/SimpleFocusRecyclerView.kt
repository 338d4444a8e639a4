package com.xj.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that can keep focus on its last row when moving down. */
class SimpleFocusRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * Off by default, so focus cannot leave through the bottom until setCanOutOfBottom(true) is
     * called.
     */
    private var canOutOfBottom = false

    fun setCanOutOfBottom(can: Boolean) {
        canOutOfBottom = can
    }

    /**
     * On a downward move with leaving disabled, focus stays put if the default search finds
     * nothing or a view outside this list's rows. Every other case returns the default result.
     */
    override fun focusSearch(focused: View?, direction: Int): View? {
        val next = super.focusSearch(focused, direction)
        if (direction == View.FOCUS_DOWN && !canOutOfBottom && focused != null &&
            (next == null || findContainingItemView(next) == null)
        ) return focused
        return next
    }
}
