package com.veltetro.movingrtc.Default.mouse.handle

import kotlin.experimental.and
import kotlin.experimental.or

/**
 * Current pointer position, button bitmask and scroll value; open so a singleton object can extend
 * it.
 */
open class MouseEvent {

    constructor() {}

    // 触点位置
    var x: Float = 0f
    var y: Float = 0f
    // 触点位置相对屏幕位置的偏移
    var xRel: Float = 0f
    var yRel: Float = 0f

    // 1:左键 2:右键 4:中键 0:未按下 |
    // 例如 1 | 2 表示右键和左键同时按下，其它依此类推
    var button: Byte = 0
    // 滚轮 向上滚动：1, 不滚动：0, 向下滚动：-1
    var scroll: Byte = 0

    /**
     * 设置左键按下或松开
     * @param pressed true 按下 false 松开
     */
    fun setLeftPressed(pressed: Boolean) {
        // Clearing ANDs with 0xFE so the other button bits stay, e.g. 3 becomes 2.
        if (pressed) {
            // 将按钮状态设置为左键按下状态
            button = (button or 1).toByte()
        } else {
            // 将按钮状态设置为左键松开状态
            button = (button and 0xFE.toByte())
        }
    }

    /**
     * 设置右键按下或松开
     * @param pressed true 按下 false 松开
     */
    fun setRightPressed(pressed: Boolean) {
        // 0xFD clears only the right bit, e.g. 3 becomes 1.
        if (pressed) {
            // 将按钮状态设置为右键按下状态
            button = (button or 2).toByte()
        } else {
            // 将按钮状态设置为右键松开状态
            button = (button and 0xFD.toByte())
        }
    }

    /**
     * 设置中键按下或松开
     * @param pressed true 按下 false 松开
     */
    fun setMiddlePressed(pressed: Boolean) {
        // 0xFB clears only the middle bit, e.g. 7 becomes 3.
        if (pressed) {
            // 将按钮状态设置为中键按下状态
            button = (button or 4).toByte()
        } else {
            // 将按钮状态设置为中键松开状态
            button = (button and 0xFB.toByte())
        }
    }



    override fun toString(): String {
        return "MouseEvent{" +
                "x=" + x +
                ", y=" + y +
                ", x_rel=" + xRel +
                ", y_rel=" + yRel +
                ", button=" + button +
                ", scroll=" + scroll +
                '}'
    }

    companion object {

    }
}
