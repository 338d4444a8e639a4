/*
 * The Builder collects four spacings, each defaulting to 0, and build fixes them. getItemOffsets
 * takes one path for horizontal linear lists. It takes a grid path for everything else, treating a
 * vertical list or any other layout manager as one column.
 */
package com.xj.common.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps between items (item space) and around the list (edge space), horizontal and vertical, for
 * grids and linear lists; grid columns keep equal widths.
 */
class UltraSpaceItemDecoration private constructor(
    private val itemH: Int, private val itemV: Int, private val edgeH: Int, private val edgeV: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        // Views that have no adapter position get no offsets.
        if (pos == RecyclerView.NO_POSITION) return
        val count = state.itemCount
        val lm = parent.layoutManager
        // Horizontal list: edge space before the first item and after the last, item space before
        // every other item, and edge space above and below all items.
        if (lm is LinearLayoutManager && lm !is GridLayoutManager && lm.orientation == RecyclerView.HORIZONTAL) {
            outRect.left = if (pos == 0) edgeH else itemH
            outRect.right = if (pos == count - 1) edgeH else 0
            outRect.top = edgeV
            outRect.bottom = edgeV
            return
        }
        val span = (lm as? GridLayoutManager)?.spanCount ?: 1
        val column = pos % span
        val row = pos / span
        val lastRow = (count - 1) / span
        // per is each column's equal share of the total horizontal spacing, so every column loses
        // the same width. For example, span 3, edgeH 16 and itemH 8 give per = (32 + 16) / 3 = 16.
        // The left offsets are 16, 8 and 0, and the right offsets are 0, 8 and 16.
        val per = (2 * edgeH + (span - 1) * itemH) / span
        outRect.left = edgeH + column * (itemH - per)
        outRect.right = per - outRect.left
        // Edge space goes above the first row and below the last; item space goes above every
        // other row.
        outRect.top = if (row == 0) edgeV else itemV
        outRect.bottom = if (row == lastRow) edgeV else 0
    }

    class Builder {
        private var itemH = 0
        private var itemV = 0
        private var edgeH = 0
        private var edgeV = 0

        /**
         * Each setter overwrites earlier values, so calling setHorizontalSpace after setItemSpace
         * replaces itemH.
         */
        fun setItemSpace(horizontal: Int, vertical: Int) = apply { itemH = horizontal; itemV = vertical }

        fun setEdgeSpace(horizontal: Int, vertical: Int) = apply { edgeH = horizontal; edgeV = vertical }

        fun setHorizontalSpace(item: Int, edge: Int) = apply { itemH = item; edgeH = edge }

        fun setVerticalSpace(item: Int, edge: Int) = apply { itemV = item; edgeV = edge }

        fun build() = UltraSpaceItemDecoration(itemH, itemV, edgeH, edgeV)
    }
}
