/*
 * Builds a synthetic tap, a down event then an up event at the same point, and hands each one to
 * the registered listener. Each event is recycled right after the listener returns, so a listener
 * must not keep it.
 */
package com.veltetro.movingrtc.utils

import android.os.SystemClock
import android.view.MotionEvent

class MotionEventAction {

    interface OnVirtuallyMouseListener {
        fun onMotionEvent(event: MotionEvent)
    }

    private var listener: OnVirtuallyMouseListener? = null

    fun sendClick(x: Float, y: Float, isPeripheral: Boolean) {
        val downTime: Long = SystemClock.uptimeMillis()
        val eventTime: Long = SystemClock.uptimeMillis()
        val adjustmentValue = 10.0f
        // Both coordinates are shifted by 10 before use, so sendClick(100f, 50f, …) delivers both
        // events at (110, 60).
        val pointX = x + adjustmentValue
        val pointY = y + adjustmentValue
        val event = MotionEvent.obtain(
            downTime,
            eventTime,
            MotionEvent.ACTION_DOWN,
            pointX,
            pointY,
            0
        )
        // The up event gets its own fresh downTime, and its eventTime is 100 ms after that.
        val event2 = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis() + 100,
            MotionEvent.ACTION_UP,
            pointX,
            pointY,
            0
        )

        if (event != null) {
            listener?.onMotionEvent(event)
            event.recycle()
        }

        if (event2 != null) {
            listener?.onMotionEvent(event2)
            event2.recycle()
        }
    }

    fun setOnVirtuallyMouseListener(listener: OnVirtuallyMouseListener?) {
        this.listener = listener
    }
}
