/*
 * Item decoration that adds a 16 dp gap above every RecyclerView row, plus 16 dp below the row at
 * the last adapter position.
 */
package com.xj.bussiness.devicemanagement.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xj.common.utils.VUiKit

class LanguageItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // This is set before the last-item check, so the final row gets both the top and the
        // bottom gap.
        outRect.top = VUiKit.dpToPx(16)
        // 最后一个 item 留出底部空间，避免被遮挡
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.bottom = VUiKit.dpToPx(16)
        }
    }
}
