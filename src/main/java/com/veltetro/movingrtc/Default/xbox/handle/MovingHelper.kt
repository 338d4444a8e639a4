/*
 * Static helpers for touch events that compare the raw action, so a secondary pointer going down
 * matches neither the press-down test nor the press-or-drag test.
 */
package com.veltetro.movingrtc.Default.xbox.handle

import android.view.MotionEvent

object MovingHelper {

    @JvmStatic
    fun isActionDown(event: MotionEvent): Boolean {
        return event.action == MotionEvent.ACTION_DOWN
    }
    @JvmStatic
    fun isActionDownOrMove(event: MotionEvent): Boolean {
        return isActionDown(event) || event.action == MotionEvent.ACTION_MOVE
    }
}
