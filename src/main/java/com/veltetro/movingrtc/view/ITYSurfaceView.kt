/*
 * Defines an abstract SurfaceView that also takes video frames as a VideoSink. Subclasses supply
 * renderer setup, track binding, screen info and lifecycle hooks, while this class holds the
 * shared pinch-zoom and drag state. Zoom acts on the view itself: setScales writes scaleX and
 * scaleY, and the pivot decides which part of the picture is enlarged. movePivot keeps that pivot
 * inside the view bounds. Gesture fields such as pointNum, oldDist, downX and scale are only
 * stored here, and the JvmName accessors at the end expose them to touch-handling code. Changing
 * the input mode always resets the zoom first.
 */
package com.veltetro.movingrtc.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import com.veltetro.movingrtc.R
import com.veltetro.movingrtc.epic.glamorgan.state.PublicScreenInfo
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.VideoSink
import org.webrtc.VideoTrack
import kotlin.math.sqrt

abstract class ITYSurfaceView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle), VideoSink {

    /**
     * Each mode carries an Int value, and mCurrentInputMode stores that Int rather than the enum
     * constant.
     */
    enum class InputMode(val value: Int) {
        INPUT_MODE_CURSOR(0),
        MOUSE_MODE_TOUCH(1),
        VIRTUALLY_MODE_TOUCH(2),

    }

    val TAG = ITYSurfaceView::class.java.name
    var fullScreen = false

    var observerLifeCycle: ObserverLifeCycle? = null

    var firstFrame = false

    var pointNum = 0
    var oldDist = 0.0
    var moveDist = 0.0
    var moveX = 0.0
    var moveY = 0.0
    /**
     * isEnlarged reads this value, but setScales and resetScale never write it, so it changes only
     * through direct assignment or setScale.
     */
    var scale = 0f
    var lastMotionEvent: MotionEvent? = null
    var downX = 0.0
    var downY = 0.0
    var moveRawX = 0.0
    var moveRawY = 0.0
    /**
     * These bounds are only exposed through getters; nothing in this class clamps a scale to them.
     */
    val SCALE_MAX = 3.0f
    val SCALE_MIN = 1.0f
    var mCurrentInputMode: Int = InputMode.INPUT_MODE_CURSOR.value



    private val mResourceName: String

    /**
     * If the view id has no resource entry, getResourceEntryName throws NotFoundException and an
     * empty name is used instead.
     */
    private fun getResourceName(): String {
        return try {
            resources.getResourceEntryName(id)
        } catch (e: Resources.NotFoundException) {
            ""
        }
    }

    abstract fun release()

    /**
     * The zoom and pivot are reset before the new mode is stored, so a mode never starts with the
     * view enlarged.
     */
    open fun setInputMode(f: Int) {
        resetScale()
        mCurrentInputMode = f
    }

    abstract fun initRenderer()

    /**
     * Runs during construction, so fullScreen is already set from XML before any subclass code
     * reads it.
     */
    init {
        mResourceName = getResourceName()
        initAttributes(attrs)
    }

    /**
     * Reads user-defined XML attributes from `attrs`.
     */
    private fun initAttributes(attributeSet: AttributeSet?) {
        // A view built in code has no attribute set, so fullScreen keeps its default of false.
        if (attributeSet == null) {
            return
        }
        val ta = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.TYMovingGameView
        )
        fullScreen = ta.getBoolean(R.styleable.TYMovingGameView_movingIsItFullScreen, false)
        // The TypedArray is recycled right after the single read and must not be touched again.
        ta.recycle()
    }


    abstract fun init(sharedContext: EglBase.Context)

    abstract fun bindTrack(it: VideoTrack, streamId: String)


    abstract fun updateScreenInfo(publicScreenInfo: PublicScreenInfo)

    abstract fun setEnableHardwareScaler(b: Boolean)


    abstract fun setScalingType(scall: RendererCommon.ScalingType?)

    abstract fun setFpsReduction(v: Float)

    fun setPivot(x: Float, y: Float) {
        pivotX = x
        pivotY = y
    }


    abstract fun setGlState(newstate: StatePaaS)


    abstract fun onResume2()

    abstract fun onPause2()

    /**
     * The result is true only when scale is above 1, so the initial 0f and exactly 1f both count
     * as not enlarged. Each call also writes an error-level log line.
     */
    fun isEnlarged(): Boolean {
        Log.e(TAG, "isEnlarge = $scale")
        return !(scale <= 1.0f)
    }


    fun setScales(scales: Float) {
        this.scaleX = scales
        this.scaleY = scales
    }

    /**
     * The pivot is placed at the centre using the current width and height, so before layout it
     * lands at (0, 0). The scale field itself is left unchanged.
     */
    fun resetScale() {
        this.scaleX = 1f
        this.scaleY = 1f
        setPivot(width / 2f, height / 2f)

    }

    // 平移缩放中心，并限制在视图范围内
    fun movePivot(translationX: Float, translationY: Float) {
        // The shifted pivot is clamped to [0, width] by [0, height]. For example, with a 400x300
        // view, pivot (100, 50) and shift (-150, 20) give (-50, 70), which becomes (0, 70). A
        // shift of (350, -80) gives (450, -30), which becomes (400, 0).
        var x = pivotX + translationX
        var y = pivotY + translationY
        when {
            x < 0 && y <= 0 -> {
                x = 0f
                y = 0f
            }
            x >= 0 && y < 0 -> {
                if (x > width) {
                    x = width.toFloat()
                }
                y = 0f
            }
            x < 0 && y > 0 -> {
                x = 0f
                if (y > height) {
                    y = height.toFloat()
                }
            }
            else -> {
                if (x > width) {
                    x = width.toFloat()
                }
                if (y > height) {
                    y = height.toFloat()
                }
            }
        }
        setPivot(x, y)
    }

    // 两指之间的距离，非两指时为0
    fun calculateSpacing(event: MotionEvent): Double {
        // This is the Euclidean distance between pointers 0 and 1; for example, (0, 0) and (3, 4)
        // give 5.0. Any pointer count other than two returns 0.0.
        var result = 0.0
        if (event.pointerCount == 2) {
            val x = event.getX(0) - event.getX(1)
            val y = event.getY(0) - event.getY(1)
            result = sqrt((x * x + y * y).toDouble())
        }
        return result
    }

    /**
     * These are host lifecycle and key-up callbacks kept in observerLifeCycle. onKeyUp returns
     * whether the key was consumed.
     */
    interface ObserverLifeCycle {
        fun onDestroy()
        fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean
        fun onPause()
        fun onResume()
        fun onStart()
        fun onStop()
    }

    // Java-style accessor forms the surfaces use (JVM names kept apart from the property accessors)
    @JvmName("firstFrameValue") fun getFirstFrame() = firstFrame
    @JvmName("firstFrameAssign") fun setFirstFrame(value: Boolean) { firstFrame = value }
    @JvmName("observerLifeCycleValue") fun getObserverLifeCycle() = observerLifeCycle
    @JvmName("observerLifeCycleAssign") fun setObserverLifeCycle(value: ObserverLifeCycle?) { observerLifeCycle = value }
    @JvmName("inputModeValue") fun getMCurrentInputMode() = mCurrentInputMode
    @JvmName("pointNumValue") fun getPointNum() = pointNum
    @JvmName("pointNumAssign") fun setPointNum(value: Int) { pointNum = value }
    @JvmName("oldDistValue") fun getOldDist() = oldDist
    @JvmName("oldDistAssign") fun setOldDist(value: Double) { oldDist = value }
    @JvmName("moveDistValue") fun getMoveDist() = moveDist
    @JvmName("moveDistAssign") fun setMoveDist(value: Double) { moveDist = value }
    /**
     * Touch coordinates arrive as Float and are widened to the Double fields.
     */
    @JvmName("moveXAssign") fun setMoveX(value: Float) { moveX = value.toDouble() }
    @JvmName("moveYAssign") fun setMoveY(value: Float) { moveY = value.toDouble() }
    @JvmName("moveRawXAssign") fun setMoveRawX(value: Float) { moveRawX = value.toDouble() }
    @JvmName("moveRawYAssign") fun setMoveRawY(value: Float) { moveRawY = value.toDouble() }
    @JvmName("downXValue") fun getDownX() = downX
    @JvmName("downYValue") fun getDownY() = downY
    /**
     * Any Number is accepted and converted to Double, so Int and Float callers share one setter.
     */
    @JvmName("downXAssign") fun setDownX(value: Number) { downX = value.toDouble() }
    @JvmName("downYAssign") fun setDownY(value: Number) { downY = value.toDouble() }
    @JvmName("scaleValue") fun getScale() = scale
    @JvmName("scaleAssign") fun setScale(value: Float) { scale = value }
    @JvmName("scaleMinValue") fun getSCALE_MIN() = SCALE_MIN
    @JvmName("scaleMaxValue") fun getSCALE_MAX() = SCALE_MAX
    @JvmName("lastMotionEventValue") fun getLastMotionEvent() = lastMotionEvent
    @JvmName("lastMotionEventAssign") fun setLastMotionEvent(value: MotionEvent?) { lastMotionEvent = value }
    fun spacing(event: MotionEvent) = calculateSpacing(event)

    /** One finger drags the picture only while it is enlarged. */
    fun isDragEnabled() = isEnlarged()

    /**
     * The drag delta moves the zoom pivot rather than the view, and movePivot's clamping keeps the
     * pivot inside the view.
     */
    fun onDragMove(dx: Float, dy: Float) = movePivot(dx, dy)
}
