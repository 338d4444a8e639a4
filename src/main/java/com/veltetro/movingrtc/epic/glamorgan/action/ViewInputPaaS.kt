/*
 * Turns Android MotionEvents from a view into remote-screen HID reports sent through state.hidy,
 * and moves the on-screen cursor in state.cursor. View coordinates are scaled to the current
 * screenInfo size, and while either size is zero every event is dropped. handleMouseOrTouch turns
 * finger and unknown-tool events into mouse input only for device id 9997, while handleMotion
 * turns them into multi-touch reports; mouse-tool events in both paths become move, button and
 * scroll reports. Contact ids, the last pointer position and the last button states carry over
 * between calls, so results depend on events arriving in their natural order.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import com.veltetro.movingrtc.epic.glamorgan.state.PublicScreenInfoScreen
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.utils.LogUtil
import kotlinx.coroutines.MainScope

class ViewInputPaaS(
    private var view: View,
    private val state: StatePaaS,
    private var screenInfo: PublicScreenInfoScreen?
) {
    private val tag = ViewInputPaaS::class.java.name
    private var scope = MainScope()
    /**
     * Last contact id handed out; it wraps from 255 to 0 through toUByte and goes back to 0 when a
     * gesture ends.
     */
    private var touchIdCounter: UByte = 0u

    /**
     * Size and id are read from screenInfo on each access, so updateScreenInfo takes effect on the
     * next event; missing info gives 0, which makes both handlers drop events.
     */
    private val screenHeight: Int
        get() {
            return this.screenInfo?.height ?: 0
        }

    private val displayId: UByte
        get() {
            return this.screenInfo?.id?.toUByte() ?: 0u
        }


    private val screenWidth: Int
        get() {
            return this.screenInfo?.width ?: 0
        }


    /**
     * Maps Android pointer ids to the contact ids sent to the remote screen; an entry lives from
     * DOWN or POINTER_DOWN until that pointer lifts or the gesture ends.
     */
    private val activePointers = mutableMapOf<Int, UByte>()
    fun reset() {
    }

    fun release() {
    }

    fun detachView() {
        this.state.cursor.detach(this.view)
    }

    /**
     * Compares the three buttons with lastButtons and reports only those whose pressed state
     * changed, sending the new state and code 1, 2 or 4. Example: primary held, then released,
     * gives one report with pressed=false for code 1. On the first call lastButtons is empty, so
     * every button differs from its null entry and is reported, including a release for each
     * unpressed button.
     */
    private fun sendMouseButtons(event: MotionEvent) {
        val coordinate = toScreenPoint(event.x, event.y)

        // 检查所有按钮状态
        val currentButtons = mutableMapOf<Int, Boolean>()

        val buttonsToCheck = listOf(
            MotionEvent.BUTTON_PRIMARY,
            MotionEvent.BUTTON_SECONDARY,
            MotionEvent.BUTTON_TERTIARY
        )

        for (button in buttonsToCheck) {
            currentButtons[button] = event.isButtonPressed(button)

            //检测状态改变(得到改变后的布尔值-Up/Down)
            if (currentButtons[button] != lastButtons[button]) {

                val HidyButton =
                    when (button) {
                        MotionEvent.BUTTON_SECONDARY -> 2
                        MotionEvent.BUTTON_TERTIARY -> 4
                        MotionEvent.BUTTON_PRIMARY -> 1
                        else -> 0
                    }
                this.state.hidy?.reportMouseButton(coordinate.x.toUShort(), coordinate.y.toUShort(), currentButtons[button] ?: false, HidyButton.toUByte(), displayId)
            }
        }
        // 更新最后按钮状态
        lastButtons = currentButtons
        val cursor = this.state.cursor
        cursor.show(view)              // 显示鼠标
        cursor.setDisplay(displayId)  // 显示第几块屏幕
    }

    /**
     * Reports the absolute position plus the delta from the previous report; the first move has no
     * previous point, so its delta is 0. Deltas are cut to a byte, so a jump of 300 pixels arrives
     * as 44.
     */
    private fun sendMouseMove(event: MotionEvent) {
        // 计算移动距离（与上一次)
        // 获取坐标
        val coordinate = toScreenPoint(event.x, event.y)
        val previousPosition = lastPoint?: coordinate
        lastPoint = coordinate
        val cursor = this.state.cursor
        this.state.hidy?.reportMouseMove(coordinate.x.toUShort(),
            coordinate.y.toUShort(),
            (coordinate.x - previousPosition.x).toByte(),
            (coordinate.y - previousPosition.y).toByte(),
            displayId)
        cursor.show(view)              // 绑定显示鼠标函数
        cursor.setX(coordinate.x)  // 设置绝对位置
        cursor.setY(coordinate.y)
        cursor.setDisplay(displayId)  // 显示第几块屏幕
    }

    /**
     * Axis values are truncated toward zero, so a fractional wheel step such as 0.5 reports 0.
     */
    private fun sendScroll(event: MotionEvent) {
        val verticalScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
        val horizontalScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL)
        this.state.hidy?.reportScroll(horizontalScroll.toInt().toByte(), verticalScroll.toInt().toByte())
    }

    /**
     * Builds one multi-touch frame: a release report for a lifted pointer first, then an in-range
     * report for every pointer still mapped, then on UP or CANCEL a closing zero report and a full
     * reset.
     */
    private fun sendTouch(event: MotionEvent) {
        val actionIndex = event.actionIndex
        val action = event.actionMasked
        val touchReports = mutableListOf<Hidy.TouchScreenContactReport>()

        // 先设置 inRange 状态
        val pointerId = event.getPointerId(actionIndex)
            // The lifted pointer is unmapped before the loop below, so it appears only as a
            // release and not also as in range.
            if(action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                val contactId = activePointers.remove(pointerId)
                if (contactId != null) {
                    val coordinate = toScreenPoint(event.getX(actionIndex), event.getY(actionIndex))
                    touchReports.add(Hidy.TouchScreenContactReport(contactId, coordinate.x.toUShort(), coordinate.y.toUShort(), false))
                }
            }else if(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN){
                // Each new finger takes the next counter value, so the first finger of a gesture
                // is 1; the counter is reset only at gesture end, so ids keep rising across
                // POINTER_DOWN events.
                touchIdCounter = (touchIdCounter + 1u).toUByte()
                activePointers[pointerId] = touchIdCounter
            }


        // Pointers with no mapping, such as ones already down before tracking began, are left out
        // of the frame.
        for (i in 0 until event.pointerCount) {
            val pointerId = event.getPointerId(i)
            val contactId = activePointers.get(pointerId)
            if (contactId != null) {
                // 当前活跃触摸点，报告为 inRange = true
                val pointerCoords = MotionEvent.PointerCoords()
                event.getPointerCoords(i, pointerCoords)

                // 坐标转换
                val coordinate = toScreenPoint(pointerCoords.x, pointerCoords.y)

                touchReports.add(Hidy.TouchScreenContactReport(contactId, coordinate.x.toUShort(), coordinate.y.toUShort(), true))
            }
        }

        //不管几指收到取消or up事件，第一个触摸点id清零
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Contact 0 at (0,0) closes every gesture, and resetting the counter makes the next
            // gesture start again at id 1.
            touchReports.add(Hidy.TouchScreenContactReport(0u, 0u, 0u, false))
            touchIdCounter = 0u
            activePointers.clear()
        }

        // Only the last report is marked as having no successor, which ends the frame passed to
        // reportTouches.
        if(touchReports.size > 0) {
            touchReports.last().setHasNext(false)
            this.state.hidy?.reportTouches(touchReports)
        }
    }


    /**
     * Last reported position in screen pixels; every mouse-move path shares it and nothing clears
     * it, so after updateScreenInfo the first delta is still measured from the old point.
     */
    private var lastPoint: Point? = null

    // 上一次的按钮状态，用于检测状态改变（Up/Down)
    private var lastButtons = mutableMapOf<Int, Boolean>()

    /**
     * Scales view-relative coordinates to screen pixels and clamps them to [0, width] and [0,
     * height], both ends included. Example: view 1080 wide, screen 1920 wide, x=540 gives
     * floor(540*1920/1080)=960, and x=-5 clamps to 0.
     */
    private fun toScreenPoint(x: Float, y: Float): Point {
        val screenWidth: Int = this.screenWidth
        val screenHeight: Int = this.screenHeight
        var absX: Int = Math.floor(((x * screenWidth) / this.view.width).toDouble()).toInt()
        val realAbsX: Int = Math.min(Math.max(absX, 0), screenWidth)
        var absY: Int = Math.floor(((y * screenHeight) / this.view.height).toDouble()).toInt()
        val realAbsY: Int = Math.min(Math.max(absY, 0), screenHeight)

        return Point(realAbsX, realAbsY)
    }

    /**
     * Returns true in every case, so the view consumes the event, including null events and events
     * dropped for missing screen info.
     */
    fun handleMouseOrTouch(event: MotionEvent?): Boolean {
        if (event == null) {
            return true
        }

        if (this.screenWidth == 0 || this.screenHeight == 0) {
            LogUtil.logDebug(this.tag, "no screen info, but touch event received!")
            return true
        }


        // Tool type is read at the action pointer, so a multi-pointer event is sorted by the
        // pointer that triggered it.
        val pointerIndex = event.actionIndex
        val action = event.actionMasked
        val toolType = event.getToolType(pointerIndex)

        // 根据工具类型处理事件
        when (toolType) {
            // Scrolls from this tool type are sent for any device id, while moves and presses are
            // sent only for id 9997.
            MotionEvent.TOOL_TYPE_UNKNOWN, MotionEvent.TOOL_TYPE_FINGER -> {
                // 触摸/触屏事件
                when (action) {
                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_HOVER_MOVE -> {
                        if (event.deviceId == 9997) {
                            // 虚拟手柄触摸事件
                            sendMouseMove(event)
                        }
                    }
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_POINTER_DOWN,
                    MotionEvent.ACTION_POINTER_UP,
                    MotionEvent.ACTION_BUTTON_PRESS,
                    MotionEvent.ACTION_BUTTON_RELEASE -> {
                        if (event.deviceId == 9997) {
                            // 虚拟手柄触摸事件
                            sendMouseButtons(event)
                        }
                    }
                    MotionEvent.ACTION_SCROLL -> {
                        sendScroll(event)
                    }
                }
            }
            MotionEvent.TOOL_TYPE_MOUSE -> {
                // 鼠标事件
                when (action) {
                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_HOVER_MOVE -> {
                        sendMouseMove(event)
                    }
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_POINTER_DOWN,
                    MotionEvent.ACTION_POINTER_UP,
                    MotionEvent.ACTION_BUTTON_PRESS,
                    MotionEvent.ACTION_BUTTON_RELEASE -> {
                        sendMouseButtons(event)
                    }
                    MotionEvent.ACTION_SCROLL -> {
                        sendScroll(event)
                    }
                }
            }
        }
        return true
    }

    /**
     * Unlike handleMouseOrTouch, this sends every finger and unknown-tool event to sendTouch, and
     * leaves mouse hover moves and button press or release actions unhandled.
     */
    fun handleMotion(event: MotionEvent?): Boolean {
        if (event == null) {
            return true
        }
        if (this.screenWidth == 0 || this.screenHeight == 0) {
            LogUtil.logDebug(this.tag, "no screen info, but touch event received!")
            return true
        }
        val pointerIndex = event.actionIndex
        val action = event.actionMasked
        val toolType = event.getToolType(pointerIndex)

        when (toolType) {
            MotionEvent.TOOL_TYPE_UNKNOWN, MotionEvent.TOOL_TYPE_FINGER -> {
                // 触摸/触屏事件
                sendTouch(event)
            }
            MotionEvent.TOOL_TYPE_MOUSE -> {
                // 鼠标事件
                when (action) {
                    MotionEvent.ACTION_MOVE -> {
                        sendMouseMove(event)
                    }
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_POINTER_DOWN,
                    MotionEvent.ACTION_POINTER_UP -> {
                        sendMouseButtons(event)
                    }
                    MotionEvent.ACTION_SCROLL -> {
                        sendScroll(event)
                    }
                }
            }
        }
        return true
    }

    /**
     * Replaces the target screen; contact ids, button states and the last point are kept, so the
     * next move's delta is measured against the previous screen's coordinates.
     */
    fun updateScreenInfo(screenInfo: PublicScreenInfoScreen?) {
        this.screenInfo = screenInfo
    }
}
