/*
 * An abstract on-screen gamepad: a subclass supplies a layout and fills a map from view ids to
 * button codes, and the init block inflates the layout, collects the map and attaches listeners.
 * Joystick views get listeners that store the latest stick position and forward a synthetic
 * joystick MotionEvent carrying both sticks. Every other mapped view goes through onTouch, which
 * turns its code into KeyEvents and, for two trigger codes, also into trigger-axis MotionEvents.
 * All output goes to the MovingGameButtonListener, and it is dropped while that listener is null.
 * The four stick fields are shared state, so each event repeats the last position of the stick
 * that did not move.
 */
package com.xj.cloud.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import android.view.View
import android.widget.FrameLayout
import com.veltetro.movingrtc.Default.xbox.handle.IMovingSdkInputView
import com.veltetro.movingrtc.Default.xbox.handle.MovingGameButtonListener
import com.veltetro.movingrtc.Default.xbox.handle.MovingHandleViewController
import com.veltetro.movingrtc.Default.xbox.handle.MovingHelper
import com.veltetro.movingrtc.utils.LogUtil

abstract class MovingAbstractHandleView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr), IMovingSdkInputView<Short>, View.OnTouchListener {

    private var movingGameButtonListener: MovingGameButtonListener? = null

    /**
     * Last left and right stick positions, kept so that an event from one stick, or from a
     * trigger, still carries the other stick's current values.
     */
    private var leftX = 0f
    private var leftY = 0f
    private var rightX = 0f
    private var rightY = 0f

    private val tag: String = com.veltetro.movingrtc.Default.xbox.view.MovingAbstractHandleView::class.java.name

    /**
     * Every synthetic KeyEvent and MotionEvent reports this same device id. Key events use the
     * gamepad source, while buildMotionEvent uses the joystick source.
     */
    private val deviceId = 9998
    private val inputSource = InputDevice.SOURCE_GAMEPAD

    /**
     * View id to button code, filled by onInputParams during init. Ids that are missing from the
     * inflated layout are skipped when listeners are bound.
     */
    var mViewId2CodeMap: HashMap<Int, Short>
    var player1: MovingHandleViewController

    /**
     * Order matters: the map must exist before onInputParams fills it, and bindViewListeners needs
     * both the inflated views and the filled map. getLayoutResId and onInputParams run while this
     * superclass is being constructed, before the subclass's own property initializers have run,
     * so they must not rely on subclass fields.
     */
    init {
        mViewId2CodeMap = hashMapOf()
        player1 = MovingHandleViewController(0)
        mViewId2CodeMap.clear()
        LayoutInflater.from(context).inflate(getLayoutResId(), this)
        onInputParams(mViewId2CodeMap)
        bindViewListeners()
    }


    abstract fun getLayoutResId(): Int

    /**
     * The third argument to player1.onJoystickMove is true only when this listener's code is -900.
     * The event built here always sends both triggers as 0.
     */
    fun createLeftJoystickListener(code: Short): JoystickView.OnJoystickListener {
        return object : JoystickView.OnJoystickListener{
            override fun onMove(x: Float, y: Float) {
                player1.onJoystickMove(x, y, -900 == code.toInt())
                Log.d(
                    tag,
                    "左   发送摇杆事件：x = $x y = $y    rightX $rightX rightY $rightY  "
                )
                leftX = x
                leftY = y
                val event = buildMotionEvent(x, y,0f,  0f, rightX, rightY)
                movingGameButtonListener?.onTouchEvent(event)
            }

            override fun onVibrate() {

            }
        }
    }

    /**
     * Mirrors the left listener, with -901 as the code that sets the flag passed to player1.
     */
    fun createRightJoystickListener(code: Short): JoystickRightView.OnJoystickListener {
        return object : JoystickRightView.OnJoystickListener{

            override fun onMove(x: Float, y: Float) {
                player1.onJoystickMove(x, y, -901 == code.toInt())
                Log.d(
                    tag,
                    "右    发送摇杆事件：x = $x y = $y   leftX  $leftX  leftX  $leftY"
                )
                rightX = x
                rightY = y
                val event = buildMotionEvent(leftX, leftY,0f,  0f, x, y)
                movingGameButtonListener?.onTouchEvent(event)
            }

            override fun onVibrate() {
            }

        }
    }


    /**
     * 发送手柄触屏事件
     */
    private fun sendHatEvent(event: MotionEvent, h: Boolean) {
        // On ACTION_DOWN the trigger ramps up in four events (0, 1/3, 2/3, 1, since 0..3 is
        // inclusive); while moving it holds 1; any other action sends both triggers as 0. Stick
        // axes carry the last stick values. h true drives RTRIGGER, false LTRIGGER.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val steps = 3f
            for (i in 0..steps.toInt()) {
                val divide = i / steps
                val event1 = buildMotionEvent(
                    leftX,
                    leftY,
                    if (h) 0f else divide,
                    if (h) divide else 0f,
                    rightX,
                    rightY
                )
                movingGameButtonListener?.onTouchEvent(event1)
            }
        } else if (MotionEvent.ACTION_MOVE == event.action) {
            val event1 = buildMotionEvent(
                leftX,
                leftY,
                if (h) 0f else 1f,
                if (h) 1f else 0f,
                rightX,
                rightY
            )
            movingGameButtonListener?.onTouchEvent(event1)
        } else {
            // 发送抬起事件
            val event1 = buildMotionEvent(leftX, leftY, 0f, 0f, rightX, rightY)
            movingGameButtonListener?.onTouchEvent(event1)
        }
    }

    /**
     * 按键转换
     */
    private fun mapToKeyCode(keycode: Short): Int {
        // Each recognised code is one bit of a 16-bit mask. -32768 is the top bit, 0x8000, read as
        // a signed Short. Any other value, including a combination of bits, maps to 0, which is
        // KEYCODE_UNKNOWN.
        return when (keycode.toInt()) {
            1 -> KeyEvent.KEYCODE_DPAD_UP
            2 -> KeyEvent.KEYCODE_DPAD_DOWN
            4 -> KeyEvent.KEYCODE_DPAD_LEFT
            8 -> KeyEvent.KEYCODE_DPAD_RIGHT
            16 -> KeyEvent.KEYCODE_BUTTON_START
            32 -> KeyEvent.KEYCODE_BUTTON_SELECT
            64 -> KeyEvent.KEYCODE_BUTTON_THUMBL
            128 -> KeyEvent.KEYCODE_BUTTON_THUMBR
            256 -> KeyEvent.KEYCODE_BUTTON_L1
            512 -> KeyEvent.KEYCODE_BUTTON_R1
            1024 -> KeyEvent.KEYCODE_BUTTON_L2
            2048 -> KeyEvent.KEYCODE_BUTTON_R2
            4096 -> KeyEvent.KEYCODE_BUTTON_A
            8192 -> KeyEvent.KEYCODE_BUTTON_B
            16384 -> KeyEvent.KEYCODE_BUTTON_X
            -32768 -> KeyEvent.KEYCODE_BUTTON_Y
            else -> 0
        }
    }

    /**
     * Down and event time are the same instant. ACTION_DOWN goes to onKeyDown, and every other
     * action goes to onKeyUp.
     */
    private fun sendKeyEvent(keycode: Short, action: Int) {
        val androidKeyCode = mapToKeyCode(keycode)
        val eventTime = SystemClock.uptimeMillis()
        val keyEvent = KeyEvent(
            eventTime,
            eventTime,
            action,
            androidKeyCode,
            0,
            0x501,
            deviceId,
            0,
            0,
            inputSource
        )
        if (action == KeyEvent.ACTION_DOWN) {
            LogUtil.e(
                tag,
                "onKeyDown  androidKeyCode : $androidKeyCode   keyEvent : $keyEvent"
            )
            movingGameButtonListener?.onKeyDown(androidKeyCode, keyEvent)
        } else {
            LogUtil.e(
                tag,
                "onKeyUp  androidKeyCode : $androidKeyCode   keyEvent : $keyEvent"
            )
            movingGameButtonListener?.onKeyUp(androidKeyCode, keyEvent)
        }
    }

    /**
     * Builds a one-pointer ACTION_MOVE event. Pointer x and y carry the left stick, LTRIGGER and
     * RTRIGGER carry the two trigger values, and Z and RZ carry the right stick. For example,
     * buildMotionEvent(0.5f, -1f, 0f, 1f, 0f, 0f) gives x = 0.5, y = -1 and RTRIGGER = 1, with
     * every other axis at 0.
     */
    private fun buildMotionEvent(
        leftX: Float,
        leftY: Float,
        leftZ: Float,
        leftRZ: Float,
        rightX: Float,
        rightY: Float
    ): MotionEvent {
        val pointerProperties: Array<PointerProperties?> = arrayOf(
            PointerProperties()
        )
        pointerProperties[0]!!.id = 0
        val pointerCoords: Array<PointerCoords?> = arrayOf(PointerCoords())
        pointerCoords[0]!!.x = leftX
        pointerCoords[0]!!.y = leftY
        pointerCoords[0]!!.setAxisValue(MotionEvent.AXIS_LTRIGGER, leftZ)
        pointerCoords[0]!!.setAxisValue(MotionEvent.AXIS_RTRIGGER, leftRZ)
        pointerCoords[0]!!.setAxisValue(MotionEvent.AXIS_Z, rightX)
        pointerCoords[0]!!.setAxisValue(MotionEvent.AXIS_RZ, rightY)
        val motionEvent: MotionEvent = MotionEvent.obtain(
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
            InputDevice.SOURCE_JOYSTICK,
            0
        )
        return motionEvent
    }

    /**
     * Views that are JoystickView or JoystickRightView get a stick listener. Every other view
     * found for a mapped id gets this class as its touch listener, so all its touch events reach
     * onTouch.
     */
    private fun bindViewListeners() {
        for (id in mViewId2CodeMap.keys) {
            val view = findViewById<View>(id) ?: continue
            val keyCode = mViewId2CodeMap[id]
            val code = keyCode ?: continue
            if (view is JoystickView) {
                val joystickView = findViewById<JoystickView>(id)
                Log.e(tag, "左摇杆")
                joystickView.setOnJoystickListener(createLeftJoystickListener(code))
            } else if (view is JoystickRightView) {
                val joystickRightView = findViewById<JoystickRightView>(id)
                Log.e(tag, "右摇杆")
                joystickRightView.setOnJoystickListener(createRightJoystickListener(code))
            } else {
                view.setOnTouchListener(this)
            }
        }
    }

    /**
     * Returns false, so the touched view's own touch handling still runs after this.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Decides whether the common path at the end sends a key down or a key up.
        val actionDown = MovingHelper.isActionDownOrMove(event)
        val id = v.id
        val keyCode = mViewId2CodeMap[id]
        val code = keyCode ?: return false
        MovingHelper.isActionDown(event)
        // Code 32 sends a full press and release on every touch event it receives, and then the
        // common path below sends one more down or up.
        if (32 == code.toInt()) {
            sendKeyEvent(code, KeyEvent.ACTION_DOWN)
            sendKeyEvent(code, KeyEvent.ACTION_UP)
        }

        // Codes 1024 and 2048 send trigger-axis motion events as well as the key event below. For
        // example, a touch down on 1024 sends the four-step LTRIGGER ramp and then the L2 key
        // event.
        if (1024 == code.toInt()) {
            sendHatEvent(event, false)
        }
        if (2048 == code.toInt()) {
            sendHatEvent(event, true)
        }

        if (actionDown) {
            sendKeyEvent(code, KeyEvent.ACTION_DOWN)
        } else {
            sendKeyEvent(code, KeyEvent.ACTION_UP)
        }
        Log.d(tag, "player1 = " + player1.currentState().toInt())
        return false
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * Passing null stops all forwarding, because every send uses a safe call.
     */
    fun setMovingGameButtonListener(listener: MovingGameButtonListener?) {
        movingGameButtonListener = listener
    }
}
