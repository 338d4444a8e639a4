/*
 * Keeps the latest stick axes for one gamepad id; other code can read them, but only
 * updateJoystick can write them.
 */
package com.veltetro.movingrtc.Default.xbox.handle

/**
 * 虚拟手柄一个玩家的摇杆状态（MovingHandleViewController 的基类）：
 * 摇杆视图回调的两个值即该摇杆的 X、Y 轴值。
 */
open class tController(val gamepadId: Byte) {
    var leftStickX = 0f
        private set
    var leftStickY = 0f
        private set
    var rightStickX = 0f
        private set
    var rightStickY = 0f
        private set

    fun updateJoystick(angle: Float, strength: Float, isLeft: Boolean) {
        // Both axes of the chosen stick are replaced together, and the other stick keeps its
        // values.
        if (isLeft) {
            leftStickX = angle
            leftStickY = strength
        } else {
            rightStickX = angle
            rightStickY = strength
        }
    }
}
