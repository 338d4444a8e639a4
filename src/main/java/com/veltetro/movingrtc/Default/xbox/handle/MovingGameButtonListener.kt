/*
 * Callback contract receiving touch motion events plus key down and key up events.
 */
package com.veltetro.movingrtc.Default.xbox.handle

import android.view.KeyEvent
import android.view.MotionEvent

interface MovingGameButtonListener {
    fun onTouchEvent(event: MotionEvent)
    fun onKeyDown(keyCode: Int, keyEvent: KeyEvent)
    fun onKeyUp(keyCode: Int, keyEvent: KeyEvent)
}
