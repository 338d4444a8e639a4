/*
 * Maps key codes to six focus directions: the four D-pad arrows plus the L1 and R1 buttons.
 * FocusEvent pairs a direction with its key event.
 */
package com.xj.common.view.focus.focus

import android.view.KeyEvent

/** Where a focus key points. */
enum class FocusDirection {
    LEFT, RIGHT, UP, DOWN, L1, R1;

    companion object {
        /**
         * Any other key code gives null, meaning the key is not a focus key.
         */
        fun of(keyCode: Int): FocusDirection? = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> RIGHT
            KeyEvent.KEYCODE_DPAD_UP -> UP
            KeyEvent.KEYCODE_DPAD_DOWN -> DOWN
            KeyEvent.KEYCODE_BUTTON_L1 -> L1
            KeyEvent.KEYCODE_BUTTON_R1 -> R1
            else -> null
        }
    }
}

/** A focus key pressed inside an [com.xj.common.view.focus.InterceptFocusEventConstraintLayout]. */
class FocusEvent(val direction: FocusDirection, val keyEvent: KeyEvent)
