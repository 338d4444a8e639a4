/*
 * Turns virtual controller input into Android input events. buildStickMotionEvent packs two stick
 * positions and two trigger values into one joystick move event. dispatchKeyEvent wraps a key code
 * and action in a KeyEvent and passes it to the given TYMoving's key-down or key-up handler, and
 * toKeyCode maps a Binding to the key code that dispatchKeyEvent takes. The object keeps no state,
 * so its methods can be called in any order.
 */
package com.xj.cloud.utils

import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import com.veltetro.movingrtc.TYMoving
import com.xj.common.utils.LogA
import com.xj.pcvirtualbtn.inputcontrols.Binding

object CloudKeyTranslator {
    // 构造摇杆MotionEvent
    fun buildStickMotionEvent(
        leftStickX: Float,
        leftStickY: Float,
        rightStickX: Float,
        rightStickY: Float,
        leftTrigger: Float,
        rightTrigger: Float
    ):
            MotionEvent {
        // One pointer with id 0 carries every axis: the left stick goes in its x and y, and the
        // right stick and both triggers go on the Z, RZ and trigger axes of the same coordinates.
        val pp1 = MotionEvent.PointerProperties()
        pp1.id = 0
        val pointerPropertiesArray = arrayOf(pp1)

        val pc1 = MotionEvent.PointerCoords()
        pc1.x = leftStickX
        pc1.y = leftStickY
        val pointerCoordsArray = arrayOf(pc1)
        pointerCoordsArray[0].setAxisValue(MotionEvent.AXIS_Z, rightStickX)
        pointerCoordsArray[0].setAxisValue(MotionEvent.AXIS_RZ, rightStickY)
        pointerCoordsArray[0].setAxisValue(MotionEvent.AXIS_LTRIGGER, leftTrigger)
        pointerCoordsArray[0].setAxisValue(MotionEvent.AXIS_RTRIGGER, rightTrigger)
        LogA.log("摇杆封装参数  leftStickX=$leftStickX " +
                "leftStickY=$leftStickY " +
                "rightStickX = $rightStickX " +
                "rightStickY = $rightStickY")

        // Down time and event time are both the current uptime, and the event is a one-pointer
        // move marked with the joystick source. The instance comes from MotionEvent's pool.
        return MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            MotionEvent.ACTION_MOVE,
            1,
            pointerPropertiesArray,
            pointerCoordsArray,
            0,
            0,
            1f,
            1f,
            9998,
            0,
            InputDevice.SOURCE_JOYSTICK,
            0
        )
    }

    fun dispatchKeyEvent(keyCode: Int, action: Int, move: TYMoving) {
        val eventTime = System.currentTimeMillis()
        // Down time equals event time, repeat count and meta state are zero, and 0x00000501 is
        // passed in the source argument.
        val keyEvent = KeyEvent(
            eventTime, eventTime, action, keyCode, 0, 0,
            9998, 0, 0, 0x00000501
        )
        // Action 0 is KeyEvent.ACTION_DOWN; any other action value is sent as a key release.
        if (action == 0) {
            move.onKeyDown(keyCode, keyEvent)
        } else {
            move.onKeyUp(keyCode, keyEvent)
        }
    }

    // 将按钮绑定转换为键码
    fun toKeyCode(binding: Binding): Int {
        // L3 and R3 map to the thumb-button key codes. Any binding not listed here gives
        // KEYCODE_UNKNOWN rather than an exception.
        return when (binding) {
            Binding.GAMEPAD_BUTTON_A -> KeyEvent.KEYCODE_BUTTON_A
            Binding.GAMEPAD_BUTTON_B -> KeyEvent.KEYCODE_BUTTON_B
            Binding.GAMEPAD_BUTTON_X -> KeyEvent.KEYCODE_BUTTON_X
            Binding.GAMEPAD_BUTTON_Y -> KeyEvent.KEYCODE_BUTTON_Y
            Binding.GAMEPAD_BUTTON_L1 -> KeyEvent.KEYCODE_BUTTON_L1
            Binding.GAMEPAD_BUTTON_R1 -> KeyEvent.KEYCODE_BUTTON_R1
            Binding.GAMEPAD_BUTTON_SELECT -> KeyEvent.KEYCODE_BUTTON_SELECT
            Binding.GAMEPAD_BUTTON_START -> KeyEvent.KEYCODE_BUTTON_START
            Binding.GAMEPAD_BUTTON_L3 -> KeyEvent.KEYCODE_BUTTON_THUMBL
            Binding.GAMEPAD_BUTTON_R3 -> KeyEvent.KEYCODE_BUTTON_THUMBR
            Binding.GAMEPAD_BUTTON_L2 -> KeyEvent.KEYCODE_BUTTON_L2
            Binding.GAMEPAD_BUTTON_R2 -> KeyEvent.KEYCODE_BUTTON_R2
            Binding.GAMEPAD_DPAD_UP -> KeyEvent.KEYCODE_DPAD_UP
            Binding.GAMEPAD_DPAD_DOWN -> KeyEvent.KEYCODE_DPAD_DOWN
            Binding.GAMEPAD_DPAD_LEFT -> KeyEvent.KEYCODE_DPAD_LEFT
            Binding.GAMEPAD_DPAD_RIGHT -> KeyEvent.KEYCODE_DPAD_RIGHT
            else -> KeyEvent.KEYCODE_UNKNOWN
        }
    }
}
