/*
 * Vertical list of setting titles that keeps one row marked with selectStatus 1 and moves that
 * mark with D-pad up and down while keeping focus on itself. dispatchKeyEvent drops repeats of the
 * same key within 100 ms, sends up and down to scrollVertically, and moves focus right to a
 * neighbor; focusSearch keeps vertical focus inside the list. Each selection change, by key or by
 * selectEntity, updates mCurrentSelectPosition and calls the listener from setOnSelectListener
 * with the new position.
 */
package com.xj.psplay.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.xj.common.utils.VUiKit
import com.xj.common.view.SelectRecyclerView
import com.xj.psplay.ui.mode.entity.SettingTitleFocusEntity

class SettingTitleFocusRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr),
    SelectRecyclerView {
    override var mCurrentSelectPosition: Int = 0
    override var mAdapterCount: Int = 0
    var mVerticalScroll: Boolean = true
    private var mListener: ((Int)->Unit)? = null



    /**************** 按键连发处理优化*********************/
    private val MIN_INTERVAL_MS = 100  // 防连发的最小间隔时间(毫秒)
    /**
     * Time and key code of the last ACTION_DOWN that got through; swallowed repeats do not update
     * them.
     */
    private var lastKeyEventTime: Long = 0
    private var lastKeyCode: Int = -1

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Without focus in this list or a child, the event is reported as not handled.
        if (!hasFocus()) {
            return false
        }
        // Example: DOWN at 0 ms is handled, DOWN at 60 ms is swallowed, DOWN at 120 ms is handled
        // since 120 - 0 is not under 100; a different key is never throttled.
        val currentTime = System.currentTimeMillis()
        // 防止按键连发
        if (event.action == KeyEvent.ACTION_DOWN &&
            event.keyCode == lastKeyCode &&
            currentTime - lastKeyEventTime < MIN_INTERVAL_MS
        ) {
            return true // 忽略连发事件
        }

        if (event.action == KeyEvent.ACTION_DOWN) {
            lastKeyEventTime = currentTime
            lastKeyCode = event.keyCode
        }
        if (event.action ==  KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                    scrollVertically(event)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // If no view lies to the right, focusSearch returns this list, so the request
                    // leaves focus where it is.
                    focusSearch(View.FOCUS_RIGHT)?.requestFocus()
                    return true
                }
            }
        }
        // Up/down and right presses are consumed above; every other event goes to the base dispatch.
        return super.dispatchKeyEvent(event)
    }
    /**
     * Requires a LinearLayoutManager and a BindingAdapter whose models are
     * SettingTitleFocusEntity, or the casts throw. After moving the mark it also passes the event
     * to RecyclerView's own dispatch.
     */
    private fun scrollVertically(event: KeyEvent): Boolean {
        val rvm = layoutManager as LinearLayoutManager
        val adapter = adapter as BindingAdapter
        val models = adapter.models as List<SettingTitleFocusEntity>
        var selectedPosition = 0
        var oldPosition = 0
        when(event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // The loop keeps the last row with selectStatus 1; if none is marked, both
                // positions stay 0 and row 0 becomes selected.
                for((position, item) in models.withIndex()) {
                    if (item.selectStatus == 1) {
                        oldPosition = position
                        selectedPosition = position - 1
                    }
                }

                // With the first row marked, selectedPosition is -1 and nothing changes.
                if (selectedPosition >= 0) {
                    models[selectedPosition].selectStatus = 1
                    if (oldPosition != selectedPosition) models[oldPosition].selectStatus = 0
                    adapter.notifyItemChanged(oldPosition)
                    adapter.notifyItemChanged(selectedPosition)

                    mCurrentSelectPosition = selectedPosition
                    mListener?.invoke(mCurrentSelectPosition)
                    // When the new row is at or above the first fully visible one, the list
                    // scrolls up one row height. VUiKit.dpToPx(56) is the fallback height.
                    if(selectedPosition <= rvm.findFirstCompletelyVisibleItemPosition()){
                        //需要滚动
                        val childAt = rvm.findViewByPosition(selectedPosition)
                        // Scrolls by the row's measured height, or by 56 dp when that row has no
                        // laid-out view.
                        val childH = childAt?.measuredHeight?:VUiKit.dpToPx(56)
                        smoothScrollBy(0, -childH,)
                    }
                }

            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                for((position, item) in models.withIndex()) {
                    if (item.selectStatus == 1) {
                        selectedPosition = position + 1
                        oldPosition = position
                    }
                }

                // With the last row marked, selectedPosition equals itemCount and nothing changes.
                if (selectedPosition < adapter.itemCount) {
                    models[selectedPosition].selectStatus = 1
                    if (oldPosition != selectedPosition) models[oldPosition].selectStatus = 0
                    adapter.notifyItemChanged(oldPosition)
                    adapter.notifyItemChanged(selectedPosition)

                    mCurrentSelectPosition = selectedPosition
                    mListener?.invoke(mCurrentSelectPosition)
                    // Example: if rows 0 to 4 are fully visible, moving from 3 to 4 scrolls down
                    // by one row height.
                    if(selectedPosition >= rvm.findLastCompletelyVisibleItemPosition()){
                        //需要滚动
                        val childAt = rvm.findViewByPosition(selectedPosition)
                        val childH = childAt?.measuredHeight?:VUiKit.dpToPx(56)
                        smoothScrollBy(0, childH,)
                    }

                }

            }

        }


        return super.dispatchKeyEvent(event)
    }

    /**
     * Up and down return this list, so focus never leaves it vertically; left and right fall back
     * to this when no neighbor is found.
     */
    override fun focusSearch(direction: Int): View {
        return when (direction) {
            View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                super.focusSearch(direction) ?: this
            }
            View.FOCUS_UP, View.FOCUS_DOWN -> {
                this
            }
            else -> super.focusSearch(direction)
        }
    }

    /**
     * Clears every nonzero selectStatus and marks the row whose id matches; preSelectIndex ends as
     * the last cleared row. With no match, newSelectIndex stays 0, so row 0 is reported though it
     * is not marked.
     */
    fun selectEntity(entity: SettingTitleFocusEntity) {
        val adapter = adapter as BindingAdapter
        val models = adapter.models as? List<SettingTitleFocusEntity>
        var preSelectIndex = 0
        var newSelectIndex = 0

        models?.forEachIndexed { index, item ->
            if(item.selectStatus!=0){
                item.selectStatus = 0
                preSelectIndex = index
            }
            if(item.id == entity.id ){
                item.selectStatus = 1
                newSelectIndex = index
            }

        }
        adapter.notifyItemChanged(preSelectIndex)
        adapter.notifyItemChanged(newSelectIndex)

        mCurrentSelectPosition = newSelectIndex
        mListener?.invoke(mCurrentSelectPosition)
        // isFocused is false when a child holds focus, so requestFocus also runs in that case.
        if(!isFocused){
            requestFocus()
        }
    }

    fun setOnSelectListener(listener: (Int)->Unit) {
        mListener = listener
    }


}
