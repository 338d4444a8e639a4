/*
 * Turns touches on an inflated controller layout into gamepad-style input for a
 * MovingGameButtonListener. At construction the subclass layout is inflated, onInputParams fills
 * mViewId2CodeMap with view-id-to-button-code pairs, and each mapped view then gets a listener.
 * Joystick views report through player1 and through synthesized ACTION_MOVE motion events. All
 * other views go through onTouch, which turns the code into key events and, for codes 1024 and
 * 2048, also into trigger motion events. Every synthesized motion event carries the stored values
 * of both sticks, so the listener sees a full axis state rather than only the axis that changed.
 */
package com.veltetro.movingrtc.Default.xbox.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.veltetro.movingrtc.Default.xbox.handle.IMovingSdkInputView
import com.veltetro.movingrtc.Default.xbox.handle.MovingGameButtonListener
import com.veltetro.movingrtc.Default.xbox.handle.MovingHandleViewController
import com.veltetro.movingrtc.Default.xbox.handle.MovingHelper

abstract class MovingAbstractHandleView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr), IMovingSdkInputView<Short>,
    View.OnTouchListener {

    private val tag: String = MovingAbstractHandleView::class.java.name
    /**
     * Filled only by onInputParams during init. Ids added afterwards get no listener, and onTouch
     * ignores any view whose id is absent here.
     */
    var mViewId2CodeMap: HashMap<Int, Short> = hashMapOf()

    // Last reported stick positions
    private var leftStickX = 0f
    /**
     * The joystick callbacks store the angle in the X field and the strength in the Y field, and
     * those raw values go onto the event axes.
     */
    private var leftStickY = 0f
    private var rightStickX = 0f
    private var rightStickY = 0f
    private var gameButtonListener: MovingGameButtonListener? = null
    private val deviceId: Int = 9998
    private val inputSource = 1281
    var player1 = MovingHandleViewController(0)

    /**
     * init runs inside the base constructor, before any subclass property initializers, so
     * implementations of getLayoutResId and onInputParams must not depend on subclass fields. The
     * map must be filled before setupTouchListeners, because that step only walks the keys present
     * at that moment.
     */
    init {
        mViewId2CodeMap.clear()
        LayoutInflater.from(context).inflate(getLayoutResId(), this)
        onInputParams(mViewId2CodeMap)
        setupTouchListeners()
    }

    abstract fun getLayoutResId(): Int
    private fun setupTouchListeners() {
        // Ids missing from the inflated layout are skipped silently. A JoystickView or
        // JoystickRightView gets a joystick listener instead of onTouch, so its code never reaches
        // the key path.
        mViewId2CodeMap.keys.forEach { viewId: Int ->
            val view = findViewById<View?>(viewId)
            if (view != null) {
                mViewId2CodeMap[viewId]?.let { code ->
                    val buttonCode: Short? = code
                    // 특수 뷰 타입에 대한 처리
                    when (view) {
                        is JoystickView -> {
                            view.setOnJoystickListener(createLeftJoystickListener(buttonCode!!))
                        }

                        is JoystickRightView -> {
                            view.setOnJoystickListener(createRightJoystickListener(buttonCode!!))
                        }

                        else -> {
                            // 나머지 뷰들은 기존의 터치 리스너 사용
                            view.setOnTouchListener(this@MovingAbstractHandleView)
                        }
                    }
                }
            }
        }
    }

    /**
     * The third updateJoystick argument is true only when the view's code is -900; any other code
     * still drives player1, but with false. Each move builds a motion event from the stored
     * right-stick values and zero triggers.
     */
    private fun createLeftJoystickListener(leftCode: Short): JoystickView.OnJoystickListener {
        return object : JoystickView.OnJoystickListener {
            override fun onMove(angle: Float, strength: Float) {
                // 왼쪽 조이스틱은 X, Y 축으로 이동
                player1.updateJoystick(angle, strength, leftCode == (-900).toShort())

                leftStickX = angle
                leftStickY = strength

                val event = createMotionEvent(leftStickX, leftStickY, 0f, 0f, rightStickX, rightStickY)

                gameButtonListener?.onTouchEvent(event)
            }

            override fun onVibrate() {
            }
        }
    }

    /**
     * Mirrors the left listener, with -901 as the matching code; the event reuses the stored
     * left-stick values.
     */
    private fun createRightJoystickListener(rightCode: Short): JoystickRightView.OnJoystickListener {

        return object : JoystickRightView.OnJoystickListener {
            override fun onMove(angle: Float, strength: Float) {
                // 오른쪽 조이스틱도 이중 축 모션 이벤트로 처리
                player1.updateJoystick(angle, strength, rightCode == (-901).toShort())

                rightStickX = angle
                rightStickY = strength

                val event = createMotionEvent(leftStickX, leftStickY, 0f, 0f, angle, strength)

                gameButtonListener?.onTouchEvent(event)
            }

            override fun onVibrate() {
            }
        }
    }

    /**
     * Builds a single-pointer ACTION_MOVE event. The left stick goes into the pointer's x and y,
     * the triggers into the trigger axes, and the right stick into AXIS_Z and AXIS_RZ. Down time
     * and event time are both the current uptime, and deviceId and inputSource tag every
     * synthesized event the same way.
     */
    private fun createMotionEvent(
        leftX: Float,
        leftY: Float,
        leftTrigger: Float,
        rightTrigger: Float,
        rightX: Float,
        rightY: Float
    ): MotionEvent {
        val pointerProperties: Array<MotionEvent.PointerProperties?> = arrayOfNulls(1)
        pointerProperties[0] = MotionEvent.PointerProperties()
        pointerProperties[0]?.id = 0

        val pointerCoords: Array<MotionEvent.PointerCoords?> = arrayOfNulls(1)
        pointerCoords[0] = MotionEvent.PointerCoords()

        pointerCoords[0]?.x = leftX // 왼쪽 조이스틱 X
        pointerCoords[0]?.y = leftY // 왼쪽 조이스틱 Y
        pointerCoords[0]?.setAxisValue(MotionEvent.AXIS_LTRIGGER, leftTrigger) // 왼쪽 트리거
        pointerCoords[0]?.setAxisValue(MotionEvent.AXIS_RTRIGGER, rightTrigger) // 오른쪽 트리거

        pointerCoords[0]?.setAxisValue(MotionEvent.AXIS_Z, rightX)  // 오른쪽 조이스틱 X
        pointerCoords[0]?.setAxisValue(MotionEvent.AXIS_RZ, rightY)  // 오른쪽 조이스틱 Y

        val event: MotionEvent? = try {
            MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE,
                1,
                pointerProperties,
                pointerCoords,
                0,
                0,
                1.0f,
                1.0f,
                deviceId,
                0,
                inputSource,
                0
            )
        } catch (e: Exception) {
            null
        }

        if (event == null) {
            return MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE,
                1,
                null,
                null,
                0,
                0,
                1.0f,
                1.0f,
                deviceId,
                0,
                inputSource,
                0
            )
        }

        return event
    }

    // 버튼 비트 값을 안드로이드 키 코드로 변환
    private fun mapButtonToKeyCode(button: Short): Int {
        // Each code is one bit of a 16-bit mask. Bit 15 (0x8000) reads as -32768 in a signed
        // Short. sendKeyEvent splits a diagonal into its direction bits before this.
        return when (button.toInt()) {
            4096 -> KeyEvent.KEYCODE_BUTTON_A
            8192 -> KeyEvent.KEYCODE_BUTTON_B
            16384 -> KeyEvent.KEYCODE_BUTTON_X
            -32768 -> KeyEvent.KEYCODE_BUTTON_Y
            256 -> KeyEvent.KEYCODE_BUTTON_L1
            512 -> KeyEvent.KEYCODE_BUTTON_R1
            1024 -> KeyEvent.KEYCODE_BUTTON_L2
            2048 -> KeyEvent.KEYCODE_BUTTON_R2
            16 -> KeyEvent.KEYCODE_BUTTON_START
            32 -> KeyEvent.KEYCODE_BUTTON_SELECT
            64 -> KeyEvent.KEYCODE_BUTTON_THUMBL
            128 -> KeyEvent.KEYCODE_BUTTON_THUMBR
            1 -> KeyEvent.KEYCODE_DPAD_UP
            2 -> KeyEvent.KEYCODE_DPAD_DOWN
            4 -> KeyEvent.KEYCODE_DPAD_LEFT
            // Anything not listed maps to 0 (KeyEvent.KEYCODE_UNKNOWN), for example a combined
            // shoulder mask such as 768. sendKeyEvent still dispatches that key code.
            8 -> KeyEvent.KEYCODE_DPAD_RIGHT
            else -> 0
        }
    }

    /**
     * Example: 10 (down | right) lies in 1..15 and has two bits set, so it recurses as 2 and then
     * 8, and each single-bit call reaches mapButtonToKeyCode. Single direction bits and codes of
     * 16 and up skip the split.
     */
    private fun sendKeyEvent(button: Short, action: Int) {
        // A diagonal (e.g. 0x0005 = up | left) goes out as one key event per direction bit.
        if (button.toInt() in 1..15 && Integer.bitCount(button.toInt()) > 1) {
            for (bit in intArrayOf(1, 2, 4, 8)) if (button.toInt() and bit != 0) sendKeyEvent(bit.toShort(), action)
            return
        }
        // Any exception while building or dispatching is dropped. Key events use uptime, like
        // motion events.
        try {
            val keyCode = mapButtonToKeyCode(button)
            val eventTime = SystemClock.uptimeMillis()
            val event = KeyEvent(
                eventTime,
                eventTime,
                action,
                keyCode,
                0,
                0,
                deviceId,
                0,
                0,
                inputSource
            )

            if (action == KeyEvent.ACTION_DOWN) {
                gameButtonListener?.onKeyDown(keyCode, event)
            } else {
                gameButtonListener?.onKeyUp(keyCode, event)
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Runs for every touch on a mapped view that is not a joystick. Returning false lets the
     * view's own onTouchEvent still run.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val down = MovingHelper.isActionDownOrMove(event)

        val key = mViewId2CodeMap[v.id]

        if (key == null) {
            return false
        }

        val keyUp = key as Short

        MovingHelper.isActionDown(event)
        if (keyUp.toInt() == 32) {
            sendKeyEvent(keyUp, KeyEvent.ACTION_DOWN)
            sendKeyEvent(keyUp, KeyEvent.ACTION_UP)
        }
        // Codes 1024 and 2048 also drive the left and right trigger axes through sendDpadEvent, in
        // addition to the key events sent below.
        if (keyUp.toInt() == 1024) {
            sendDpadEvent(event, rightDpad = false)
        }
        if (keyUp.toInt() == 2048) {
            sendDpadEvent(event, rightDpad = true)
        }

        // A press is sent for every touch event that MovingHelper.isActionDownOrMove accepts, not
        // only the first one; all other events send the release.
        if (down) {
            sendKeyEvent(keyUp, KeyEvent.ACTION_DOWN)
        } else {
            sendKeyEvent(keyUp, KeyEvent.ACTION_UP)
        }
        return false
    }

    /**
     * Only one trigger axis is driven: the left trigger when rightDpad is false, the right trigger
     * when it is true. Both sticks are copied from the stored fields, and any exception is
     * dropped.
     */
    private fun sendDpadEvent(event: MotionEvent, rightDpad: Boolean) {
        try {
            // On ACTION_DOWN the trigger rises over four events: i = 0..3 gives 0, 0.333, 0.667
            // and 1.0.
            if (event.action == MotionEvent.ACTION_DOWN) {
                for (i in 0..3) {
                    val touchX = (i / 3.0f)
                    val touchY = (i / 3.0f)

                    val motion = createMotionEvent(
                        leftStickX,
                        leftStickY,
                        if (rightDpad) 0f else touchX,
                        if (rightDpad) touchY else 0f,
                        rightStickX,
                        rightStickY
                    )

                    gameButtonListener?.onTouchEvent(motion)
                }
            } else if (MotionEvent.ACTION_MOVE == event.action) {
                val motion = createMotionEvent(
                    leftStickX,
                    leftStickY,
                    if (rightDpad) 0f else 1f,
                    if (rightDpad) 1f else 0f,
                    rightStickX,
                    rightStickY
                )

                gameButtonListener?.onTouchEvent(motion)
            } else {
                val motion = createMotionEvent(
                    leftStickX,
                    leftStickY,
                    0f,
                    0f,
                    rightStickX,
                    rightStickY
                )

                gameButtonListener?.onTouchEvent(motion)
            }

        } catch (exception: Exception) {
        }
    }


    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * Passing null stops delivery. Every dispatch above goes through ?., so events are still built
     * but go nowhere.
     */
    fun setMovingGameButtonListener(listener: MovingGameButtonListener?) {
        this.gameButtonListener = listener
    }
}
