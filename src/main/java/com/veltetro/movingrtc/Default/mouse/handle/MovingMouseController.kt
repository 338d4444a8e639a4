/*
 * Turns touch input on the virtual mouse into a drawn cursor position and synthetic mouse
 * MotionEvents for a listener. handleCursorMove picks absolute placement (TOUCH) or relative
 * dragging (DRAG), and handleButtonEvent sets button bits or wheel steps. Each of these paths
 * updates the one shared mouseEvent and then builds a fresh MotionEvent from it, hands it to
 * mouseListener and recycles it. updateContainerSize and a cursorView must be set before moves
 * clamp and draw correctly.
 */
package com.veltetro.movingrtc.Default.mouse.handle

import android.graphics.RectF
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View

import com.veltetro.movingrtc.Default.xbox.handle.MovingHelper
import com.veltetro.movingrtc.utils.LogUtil

import kotlin.math.max
import kotlin.math.min

class MovingMouseController  {
    /**
     * The view that is repositioned; while it is null, moveCursorTo draws nothing.
     */
    var cursorView: View? = null

    /**
     * In drag mode this is the finger position minus the last cursor position, so later moves
     * follow the finger relatively instead of jumping to it.
     */
    var offsetX = 0.0f // 位置偏移量
    var offsetY = 0.0f

    private var mouseMode : MouseMode = MouseMode.TOUCH

    var lastTouchTime: Long = 0 // 记录最后一次触摸时间

    /**
     * Last unshifted cursor position, relative to the range rect when one is given; it stays null
     * until the first drag event or centering seeds it.
     */
    var prevX: Float? = null
    var prevY: Float? = null


    /**
     * Zero until updateContainerSize runs, and moveCursorTo clamps against these values.
     */
    var containerWidth = 0
    var containerHeight = 0

    var mouseListener: MovingAbstractCursorView.OnVirtuallyMouseListener? = null
    val tag: String =MovingMouseController::class.java.getName()

    /**
     * Shared, mutable state: button bits persist across calls, so each button dispatch sees every
     * button still held.
     */
    val mouseEvent = MouseEvent()

    // 位置无效（边界）
    var invalidX = -1f

    val deviceId = 9997

    /**
     * The view maps its layout attribute by ordinal, so the order of these constants matters.
     */
    enum class MouseMode(
        val value: Int,
    ) {
        TOUCH(0),DRAG(1);
    }

    companion object {
        /**
         * Computes the top-left that centers the cursor. For example, a 1000x600 container and a
         * 40x40 cursor give 480,280. prev is set to that point and mouseEvent to 490,270 with the
         * same +10/-10 shift used when reporting, but no event is dispatched. The !! throws if
         * cursorView is null at this point.
         */
        private fun centerCursorInView(width: Int, controller: MovingMouseController, height: Int) {
            val centerX = (width / 2 - controller.cursorView?.width?.div(2)!!).toFloat()
            val centerY = (height / 2 - controller.cursorView?.height?.div(2)!!).toFloat()
            controller.mouseEvent.x = centerX + 10f
            controller.mouseEvent.y = centerY - 10f
            controller.prevX = centerX
            controller.prevY = centerY
            controller.moveCursorTo(centerX, centerY, null)
        }
    }


    /**
     * Codes 1, 2 and 4 toggle their button bit and then send a button event. Codes -11 and -12
     * send a wheel event instead, and any other code is ignored.
     */
    fun handleButtonEvent(viewCode: Byte, actionDown: Boolean, e: MotionEvent) {
        // 操作 mouseEvent
        if (viewCode == 1.toByte()) {
            mouseEvent.setLeftPressed(actionDown)
        } else if (viewCode == 2.toByte()) {
            mouseEvent.setRightPressed(actionDown)
        } else if (viewCode == 4.toByte()) {
            mouseEvent.setMiddlePressed(actionDown)
        } else if (viewCode == (-11).toByte()) {
            scrollUp(actionDown)
            return
        } else if (viewCode == (-12).toByte()) {
            scrollDown(actionDown)
            return
        } else {
            return
        }

        // 派发事件
        LogUtil.logError(tag," handelCursorButtonEvent  mouseEvent  $mouseEvent")
        dispatchButtonEvent(mouseEvent)
    }


    /**
     * The target is clamped first to rect, in absolute coordinates, and then to the container
     * minus the cursor size so the cursor stays fully inside. For example, a container 1000 wide,
     * a cursor 40 wide and x=990 give 960.
     */
    fun moveCursorTo(x: Float, y: Float, rect: RectF?) {
        if (cursorView == null) {
            return
        }

        var targetX = x
        var targetY = y

        if (rect != null) {
            targetX = max(rect.left, targetX)
            targetY = max(rect.top, targetY)
            targetX = min(targetX, rect.right)
            targetY = min(targetY, rect.bottom)
        }

        // 将目标位置限制在放置 view 的容器内
        if (targetX < 0) {
            targetX = 0f
        } else if (targetX > containerWidth - (cursorView?.width ?: 0)) {
            targetX = (containerWidth - (cursorView?.width ?: 0)).toFloat()
        }
        if (targetY < 0) {
            targetY = 0f
        } else if (targetY > containerHeight - (cursorView?.height ?: 0)) {
            targetY = (containerHeight - (cursorView?.height ?: 0)).toFloat()
        }

        // 同步到屏幕上
        cursorView?.x = targetX
        cursorView?.y = targetY
    }

    /**
     * A mode change takes effect on the next call here.
     */
    fun handleCursorMove(event: MotionEvent, rect: RectF?) {
        LogUtil.logError("MovingAbstractCursorView", " handleCursorMoveEvent " + mouseMode)
        if (mouseMode == MouseMode.TOUCH) {
            handleTouchMode(event, rect)
        } else {
            handleSlideMode(event, rect, true)
        }
    }

    /**
     * The first event seeds prev from the finger, converted to rect-relative and clamped. A down
     * event only records the offset. Any other event applies the scaled delta: with prev 100,
     * offset 0, a finger at 120 and scale 1.5, the result is 100+20*1.5=130, and the new offset is
     * 120-130=-10. If the scale is out of range, the last reported mouseEvent coordinates are
     * used.
     */
    fun handleSlideMode(event: MotionEvent, rect: RectF?, cursor: Boolean) {
        val eventX = event.x
        val eventY = event.y
        LogUtil.logError("MovingAbstractCursorView", " preCourseX $prevX")
        if( prevX == null || prevY == null){
            prevX = eventX;
            prevY = eventY
            if(rect != null){
                prevX = max(0f,prevX!!-rect.left)
                prevY = max(0f,prevY!!-rect.top)
                prevX = min(prevX!!, rect.right-rect.left)
                prevY = min(prevY!!, rect.bottom-rect.top)
            }

        }
        if (MovingHelper.isActionDown(event)) {
            offsetX = eventX - prevX!!
            offsetY = eventY - prevY!!
            lastTouchTime = System.currentTimeMillis()
        } else {
            val amendedX = eventX - offsetX
            val amendedY = eventY - offsetY
            var scaleX = mouseEvent.x
            var scaleY = mouseEvent.y
            if (MovingGameViewConfig.isScaleValid(MovingGameViewConfig.getInstance().scale)) {
                scaleX = prevX!! + (amendedX - prevX!!) * MovingGameViewConfig.getInstance().scale
                scaleY = prevY!! + (amendedY - prevY!!) * MovingGameViewConfig.getInstance().scale
            }
            var x = scaleX
            var y = scaleY
            // With a rect, the reported value is kept within 0 and the rect size, while x/y
            // convert it back to absolute for drawing.
            if(rect != null){
                scaleX = max(0f,scaleX)
                scaleY = max(0f,scaleY)
                scaleX = min(scaleX,rect.right-rect.left)
                scaleY = min(scaleY,rect.bottom-rect.top)
                x = min(scaleX+rect.left, rect.right)
                y = min(scaleY+rect.top, rect.bottom)
            }
            // 判定为无效位置，置为 0
            if (scaleX <= 0f) {
                scaleX = 0f
            }
            if (scaleY <= 0f) {
                scaleY = 0f
            }
            // 设置 mouse_event,派发鼠标移动事件
            mouseEvent.x = scaleX
            mouseEvent.y = scaleY
            LogUtil.logError(tag," handleMouseSlideModeEvent  mouseEvent  $mouseEvent")
            // prev keeps the unshifted value, and the offset is re-derived so the next move
            // measures from the current finger.
            prevX = scaleX
            prevY = scaleY
            offsetX = eventX - prevX!!
            offsetY = eventY - prevY!!
            moveCursorTo(x, y, rect)
            // The report is shifted +10 in x and -10 in y after drawing, the same shift used in
            // touch mode and centering.
            mouseEvent.x = scaleX + 10
            mouseEvent.y = scaleY - 10
            LogUtil.logError(tag," handleMouseTouchModeEvent  mouseEvent  $mouseEvent")
            dispatchMoveEvent(mouseEvent)
        }
    }

/**
 * The cursor is drawn at the finger, limited by the rect's right and bottom edges and then by
 * moveCursorTo. The report is rect-relative within 0 and the rect size: with rect.left 100, width
 * 800 and finger x 150, the token is 50 and the reported x is 60.
 */
fun handleTouchMode(event: MotionEvent, rect: RectF?) {
    val x = event.x
    val y = event.y
    // 光标显示位置
    var x_rect = x
    var y_rect = y
    // 相对区域的上报位置
    var x_token = x
    var y_token = y
    if(rect != null){
        x_rect = min(max(x, x - rect.left), rect.right)
        y_rect = min(max(y, y - rect.top), rect.bottom)
        x_token = max(0f, x - rect.left)
        y_token = max(0f, y - rect.top)
        x_token = min(x_token, rect.right - rect.left)
        y_token = min(y_token, rect.bottom - rect.top)
    }
    moveCursorTo(x_rect, y_rect, rect)
    if (x_token <= 0f) {
        x_token = 0f
    }
    if (y_token <= 0f) {
        y_token = 0f
    }
    mouseEvent.x = x_token + 10
    mouseEvent.y = y_token - 10
    LogUtil.logError(tag," handleMouseTouchModeEvent  mouseEvent  $mouseEvent")
    dispatchMoveEvent(mouseEvent)
}

    /**
     * Only an exact single bit maps to its button; 0 becomes a release with no buttons, and any
     * combination, such as 3 for left and right, is sent as a primary press. Releasing right while
     * left is held leaves mask 1, which is sent as a primary press.
     */
    private fun dispatchButtonEvent(event: MouseEvent) {
        val pointerProperties = Array(1){
            MotionEvent.PointerProperties().apply {
                id = 0
            }
        }
        val pointerCoords = Array(1){
            MotionEvent.PointerCoords().apply {
                x = event.x
                y = event.y
            }
        }
        val action = when (event.button.toInt()) {
            1 -> {
                MotionEvent.ACTION_BUTTON_PRESS
            }
            2 -> {
                MotionEvent.ACTION_BUTTON_PRESS
            }
            4 -> {
                MotionEvent.ACTION_BUTTON_PRESS
            }
            0 ->{
                MotionEvent.ACTION_BUTTON_RELEASE
            }
            else -> {
                MotionEvent.ACTION_BUTTON_PRESS
            }
        }
        val buttonState = when(event.button.toInt()) {
            1 -> {
                MotionEvent.BUTTON_PRIMARY
            }
            2 -> {
                MotionEvent.BUTTON_SECONDARY
            }
            4 -> {
                MotionEvent.BUTTON_TERTIARY
            }
            0 ->{
                0
            }
            else -> {
                MotionEvent.BUTTON_PRIMARY
            }
        }
        // This builds one pointer from SOURCE_MOUSE with deviceId, and it is recycled as soon as
        // the listener returns, so a listener that keeps it must copy it.
        val newEvent = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            action,
            1,
            pointerProperties,
            pointerCoords,
            0,
            buttonState,
            1f,
            1f,
            deviceId,
            0,
            InputDevice.SOURCE_MOUSE,
            0
        )
        val buttonState1 = newEvent.actionButton
        LogUtil.logError(tag,"newEvent " + newEvent +"  newEvent.actionButton  = $buttonState1")
        mouseListener?.onButton(newEvent)
        newEvent.recycle()

    }

    /**
     * This always reports hover move with no buttons, even while a button bit is set.
     */
    private fun dispatchMoveEvent(event: MouseEvent) {
        val pointerProperties = Array(1){
            MotionEvent.PointerProperties().apply {
                id = 0
            }
        }
        val pointerCoords = Array(1){
            MotionEvent.PointerCoords().apply {
                x = event.x
                y = event.y
            }
        }
        val action = MotionEvent.ACTION_HOVER_MOVE
        val buttonState = 0 // No button pressed for move event
        val newEvent = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            action,
            1,
            pointerProperties,
            pointerCoords,
            0,
            buttonState,
            1f,
            1f,
            deviceId,
            0,
            InputDevice.SOURCE_MOUSE,
            0
        )
        val buttonState1 = newEvent.actionButton
        LogUtil.logError(tag,"newEvent " + newEvent +"  newEvent.actionButton  = $buttonState1")
        mouseListener?.onMove(newEvent)
        newEvent.recycle()
    }

    /**
     * AXIS_VSCROLL carries scroll, so releasing a wheel key still sends a scroll event, with 0.
     */
    private fun dispatchScrollEvent(event: MouseEvent) {
        val pointerProperties = Array(1){
            MotionEvent.PointerProperties().apply {
                id = 0
            }
        }
        val pointerCoords = Array(1){
            MotionEvent.PointerCoords().apply {
                x = event.x
                y = event.y
                setAxisValue(MotionEvent.AXIS_VSCROLL, event.scroll.toFloat())
            }
        }
        val action = MotionEvent.ACTION_SCROLL
        val buttonState = 0 // No button pressed for scroll event
        val newEvent = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            action,
            1,
            pointerProperties,
            pointerCoords,
            0,
            buttonState,
            1f,
            1f,
            deviceId,
            0,
            InputDevice.SOURCE_MOUSE,
            0
        )
        val buttonState1 = newEvent.actionButton
        LogUtil.logError(tag,"newEvent " + newEvent +"  newEvent.actionButton  = $buttonState1")
        mouseListener?.onScroll(newEvent)
        newEvent.recycle()
    }

    // 滚轮向下：按下时 scroll 为 -1，松开时为 0
    fun scrollDown(actionDown: Boolean) {
        mouseEvent.scroll = (if (actionDown) -1 else 0).toByte()
        LogUtil.logError(tag," scrollDown  mouseEvent  $mouseEvent")
        dispatchScrollEvent(mouseEvent)
    }

    // 滚轮向上：按下时 scroll 为 1，松开时为 0
    fun scrollUp(actionDown: Boolean) {
        mouseEvent.scroll = (if (actionDown) 1 else 0).toByte()
        LogUtil.logError(tag," scrollUp  mouseEvent  $mouseEvent")
        dispatchScrollEvent(mouseEvent)
    }

    /**
     * Cursor state such as prev and the offset is not reset when the mode changes.
     */
    fun setMouseMode(mouseMode: MouseMode) {
        this.mouseMode = mouseMode
    }

    /**
     * Sizes are stored at once, while centering is posted to run later on the cursor's thread,
     * after the current layout work. Without a cursorView nothing is centered.
     */
    fun updateContainerSize(width: Int, height: Int) {
        containerWidth = width
        containerHeight = height
        cursorView ?.post { centerCursorInView( width, this ,height)}
    }
    fun setOnVirtuallyMouseListener(listener: MovingAbstractCursorView.OnVirtuallyMouseListener?) {
        mouseListener = listener
    }

}
