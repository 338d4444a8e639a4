package com.xj.common.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list that keeps focus at its ends: focus leaves only in the direction set by
 * [setFocusDirection] (a View.FOCUS_* value).
 */
class FocusLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    private var exitDirection = View.FOCUS_RIGHT

    fun setFocusDirection(direction: Int) {
        exitDirection = direction
    }

    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        if (direction == exitDirection) return null
        val pos = getPosition(findContainingItemView(focused) ?: return null)
        val atEnd = when (direction) {
            View.FOCUS_UP -> pos == 0
            View.FOCUS_DOWN -> pos == itemCount - 1
            View.FOCUS_LEFT, View.FOCUS_RIGHT -> orientation == RecyclerView.VERTICAL
            else -> false
        }
        return if (atEnd) focused else null
    }
}
