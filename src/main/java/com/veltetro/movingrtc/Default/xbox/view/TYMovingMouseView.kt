/*
 * Moves an on-screen cursor image from joystick axis values and clicks at its position.
 * handleMouseMove shifts the cursor by ten pixels per unit of axis value, clamped to the screen.
 * While the stick stays outside the dead zone, a coroutine on the main thread repeats that step
 * with the last values until they drop back inside it or the view is detached. handleKeyEvent
 * sends a click at the cursor's x and y through motionEventAction when the A button is pressed.
 */
package com.veltetro.movingrtc.Default.xbox.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView

import com.veltetro.movingrtc.R
import com.veltetro.movingrtc.utils.MotionEventAction

import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TYMovingMouseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tag: String = TYMovingMouseView::class.java.name


    var mCursorImageView: ImageView? = null

    private var cursorLayout: FrameLayout? = null

    /**
     * Zero means unknown, and moveCursor then fills both from the display metrics. A caller that
     * sets both beforehand clamps the cursor to that area instead.
     */
    var screenWidth: Int = 0
    var screenHeight: Int = 0

    // Job와 CoroutineScope 관리
    private val scope = CoroutineScope(Dispatchers.Main)

    private var moving = false
    /**
     * These are the axis values the update loop reapplies on each tick; every ACTION_MOVE
     * overwrites them.
     */
    private var lastX = 0f
    private var lastY = 0f

    private var updateJob: Job? = null

    var motionEventAction : MotionEventAction? = null

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context.applicationContext)
            .inflate(
                R.layout.moving_mouse_view,
                this
            )

        cursorLayout = findViewById<FrameLayout>(R.id.mCursorLayout)

        mCursorImageView = findViewById<ImageView>(R.id.mCursorImageView)
    }


    fun handleMouseMove(event: MotionEvent?) {
        if (event == null) {
            return
        }

        if (event.action == MotionEvent.ACTION_MOVE) {
            val x = event.getAxisValue(MotionEvent.AXIS_X)
            val y = event.getAxisValue(MotionEvent.AXIS_Y)

            // 조이스틱의 실제 이동값 계산
            val movement = sqrt((x * x + y * y).toDouble()).toFloat()

            // Example: x = 0.06, y = 0.08 gives a magnitude of exactly 0.1, which counts as inside
            // the dead zone and stops the loop.
            if (movement > 0.1) { // 데드존 처리
                if (!moving) {
                    moving = true
                    lastX = x
                    lastY = y
                    // 부드러운 이동을 위한 연속적인 업데이트 시작
                    startCursorUpdates()
                }
            } else {
                // Inside the dead zone the loop stops, but the event's values are still applied
                // once below.
                if (moving) {
                    moving = false
                    updateJob?.cancel()
                    updateJob = null
                }
            }

            // 현재 위치 저장 및 즉시 업데이트
            moveCursor(x, y)
            lastX = x
            lastY = y
        }
    }

    fun handleKeyEvent(keyCode: Int, event: KeyEvent?) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            // 마지막으로 업데이트된 위치를 사용
            val clickX = mCursorImageView?.x ?: return
            // Nothing is sent when the cursor view is missing. The click point is the view's
            // top-left corner in its parent, not its centre.
            val clickY = mCursorImageView?.y ?: return
            motionEventAction?.sendClick(clickX, clickY, false)
        }
    }

    private fun startCursorUpdates() {
        // Cancelling first keeps at most one loop running. The loop checks moving before each
        // step, so clearing that flag ends it even without a cancel.
        updateJob?.cancel()

        updateJob = scope.launch {
            while (moving) {
                moveCursor(lastX, lastY)
                // 60fps로 커서 업데이트
                delay(16)
            }
        }
    }

    override fun onDetachedFromWindow() {
        moving = false
        updateJob?.cancel()
        updateJob = null
        super.onDetachedFromWindow()
    }

    private fun moveCursor(joystickX: Float, joystickY: Float) {
        if (screenWidth == 0 || screenHeight == 0) {
            screenWidth = context.resources.displayMetrics.widthPixels
            screenHeight = context.resources.displayMetrics.heightPixels
        }

        mCursorImageView?.let { child ->
            val cursorSpeed = 10f
            // Example: x = 0.5 moves the cursor 5 px per step. The upper bound screenWidth -
            // child.width keeps the whole image on screen.
            val newX = (child.x + joystickX * cursorSpeed)
                .coerceIn(0f, (screenWidth - child.width).toFloat())

            val newY = (child.y + joystickY * cursorSpeed)
                .coerceIn(0f, (screenHeight - child.height).toFloat())

            // 한 번에 위치 업데이트
            child.x = newX
            child.y = newY
            invalidate()
        }

    }

}
