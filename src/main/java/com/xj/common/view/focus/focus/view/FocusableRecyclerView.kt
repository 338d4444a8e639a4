/*
 * Tracks row focus in three steps. dispatchKeyEvent records the direction of each key press.
 * requestChildFocus then stores the focused row and reports it, with that direction, to the
 * listener on focusAdapter. focusWatcher resets the row to NO_POSITION once focus leaves the list.
 * requestFocusView uses this state, or a row queued by setFocusedPosition, to put focus back.
 */
package com.xj.common.view.focus.focus.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.xj.common.view.focus.focus.FocusableView

/**
 * A list that knows which row holds focus ([lastFocusedPosition], -1 when none) and can put focus
 * on a chosen row.
 */
open class FocusableRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), FocusableView {

    /** Row focus state of the list. */
    inner class FocusableAdapter {
        private var itemFocusListener: ((Int, Int) -> Unit)? = null

        /**
         * Forgets both the remembered row and the queued row, so the next requestFocusView falls
         * back to row 0.
         */
        fun clearFocusedPosition() {
            lastFocusedPosition = NO_POSITION
            pendingPosition = NO_POSITION
        }

        /** The listener gets the focused row and the View.FOCUS_* direction of the key that moved it. */
        fun setOnItemFocusListener(listener: (Int, Int) -> Unit) {
            itemFocusListener = listener
        }

        internal fun notifyFocus(position: Int, direction: Int) = itemFocusListener?.invoke(position, direction)
    }

    var lastFocusedPosition: Int = NO_POSITION
        private set
    private var pendingPosition = NO_POSITION
    private var lastDirection = 0
    private val focusAdapter = FocusableAdapter()
    /**
     * Any focus change in the window that clears focus, or lands outside every row, drops the
     * remembered row.
     */
    private val focusWatcher = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        if (newFocus == null || findContainingItemView(newFocus) == null) lastFocusedPosition = NO_POSITION
    }

    fun getFocusableAdapter(): FocusableAdapter? = if (adapter == null) null else focusAdapter

    /**
     * This only queues the row. Focus moves on the next requestFocusView, and the queue clears as
     * soon as any row takes focus.
     */
    fun setFocusedPosition(position: Int) {
        pendingPosition = position
    }

    override fun requestFocusView(): Boolean {
        // For example, with nothing queued and lastFocusedPosition at -1, maxOf gives 0, so the
        // first row is chosen.
        val target = if (pendingPosition != NO_POSITION) pendingPosition else maxOf(lastFocusedPosition, 0)
        val holder = findViewHolderForAdapterPosition(target)
        if (holder != null) return holder.itemView.requestFocus()
        // The row has no view yet, so it is scrolled into range and focused on a later frame.
        // Meanwhile the list itself takes focus, and that call gives the returned result.
        scrollToPosition(target)
        post { findViewHolderForAdapterPosition(target)?.itemView?.requestFocus() }
        return requestFocus()
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        val pos = if (child == null) NO_POSITION else getChildAdapterPosition(child)
        if (pos != NO_POSITION) {
            lastFocusedPosition = pos
            pendingPosition = NO_POSITION
            focusAdapter.notifyFocus(pos, lastDirection)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Every key down overwrites this value, so a non-arrow key leaves 0, which the focus
            // listener then receives.
            lastDirection = when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
                KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
                KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
                KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
                else -> 0
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalFocusChangeListener(focusWatcher)
    }

    /**
     * Unregistered on detach to pair with the registration made on attach.
     */
    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalFocusChangeListener(focusWatcher)
        super.onDetachedFromWindow()
    }
}
