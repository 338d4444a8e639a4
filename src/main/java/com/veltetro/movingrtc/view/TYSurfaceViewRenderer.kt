/*
 * Shows a WebRTC video track on a SurfaceViewRenderer subclass, sizes itself to the video's aspect
 * ratio, and turns touches into either forwarded input or local pan and zoom. In mouse mode every
 * touch goes straight to viewInput.handleMotion. Otherwise onTouchEvent counts fingers, forwards
 * one-finger events while unzoomed, pans the pivot through clampPivot while zoomed, and scales the
 * view with a two-finger pinch. The gesture state (pointNum, downX/downY, oldDist, scale,
 * lastMotionEvent) is shared across calls. viewInput exists only after setGlState, and until then
 * input calls return false.
 */
package com.veltetro.movingrtc.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import com.veltetro.movingrtc.R
import com.veltetro.movingrtc.epic.glamorgan.action.ViewInputPaaS
import com.veltetro.movingrtc.epic.glamorgan.state.PublicScreenInfoScreen
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.utils.LogUtil
import org.webrtc.RendererCommon
import org.webrtc.VideoTrack
import kotlin.math.ceil
import kotlin.math.sqrt

@Suppress("SameParameterValue")
open class TYSurfaceViewRenderer @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceViewRenderer(context, attrs, defStyleAttr) {
    companion object {}

    /**
     * Modes are stored and compared as their Int value in mCurrentInputMode; this class checks
     * only MOUSE_MODE_TOUCH, so cursor and virtual touch modes both take the gesture path in
     * onTouchEvent.
     */
    enum class InputMode(val value: Int) {
        INPUT_MODE_CURSOR(0),
        MOUSE_MODE_TOUCH(1),
        VIRTUALLY_MODE_TOUCH(2);
    }

    /**
     * Local fit choice, mapped onto WebRTC's RendererCommon.ScalingType in setScalingType.
     */
    enum class ScaleType {
        ASPECT_FIT, ASPECT_FILL, ASPECT_BALANCED;
    }

    /**
     * Copy of the last ACTION_DOWN whose action is set to ACTION_UP after dispatch; the first
     * zoomed one-finger move or two-finger move dispatches it once and then clears it.
     */
    private var lastMotionEvent: MotionEvent? = null
    /**
     * Previous touch point for panning; after each pan step it moves to the current point, so each
     * pivot shift is only the delta since the last move.
     */
    private var downX = 0.0
    private var downY = 0.0
    private var moveRawX = 0.0
    private var moveRawY = 0.0
    /**
     * Last raw pinch factor, kept even when it falls outside the 1 to 3 range applied to the view;
     * it starts at 0, so isEnlarged is false until a pinch or resetZoom.
     */
    private var scale = 0f
    private val tag2: String = TYSurfaceViewRenderer::class.java.name

    @Volatile
    var hasInit = false

    @Volatile
    var state: StatePaaS? = null

    @Volatile
    var viewInput: ViewInputPaaS? = null

    @Volatile
    private var videoTrack: VideoTrack? = null

    @Volatile
    private var screenInfoScreen: PublicScreenInfoScreen? = null
    private var fullScreen = false
    /**
     * Finger count: 1 on ACTION_DOWN, plus one per pointer down, minus one per pointer up, 0 on
     * ACTION_UP.
     */
    private var pointNum = 0
    @JvmField
    var oldDist = 0.0
    private var moveDist = 0.0
    @JvmField
    var moveX = 0.0
    @JvmField
    var moveY = 0.0

    var mCurrentInputMode = InputMode.INPUT_MODE_CURSOR.value

    init {
        parseAttributes(attrs)
    }

    /**
     * Reads only the full-screen flag from the TYMovingGameView styleable; a view created without
     * attributes keeps fullScreen false, and the typed array is recycled once read.
     */
    private fun parseAttributes(attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.TYMovingGameView)
        fullScreen = typedArray.getBoolean(
            R.styleable.TYMovingGameView_movingIsItFullScreen,
            false
        )
        typedArray.recycle()
    }

    /**
     * Shifts the pivot by the pan delta and keeps it inside the view, choosing the bounds by the
     * quadrant of the new point. Example: width 1000, pivotX 500 and positionX 600 give 1100,
     * which is clamped to 1000; in the top-left case both coordinates become 0.
     */
    private fun clampPivot(positionX: Float, positionY: Float) {
        var pivotX2 = pivotX + positionX
        var pivotY2 = pivotY + positionY
        if (pivotX2 < 0f && pivotY2 < 0f) { //左上
            pivotY2 = 0f
            pivotX2 = 0f
        } else if (pivotX2 > 0f && pivotY2 < 0f) { //右上
            if (pivotX2 > width) {
                pivotX2 = width.toFloat()
            }
            pivotY2 = 0f
        } else if (pivotX2 < 0f && pivotY2 > 0f) { //左下
            if (pivotY2 > height) {
                pivotY2 = height.toFloat()
            }
            pivotX2 = 0f
        } else { //右下
            if (pivotX2 > width) {
                pivotX2 = width.toFloat()
            }
            if (pivotY2 > height) {
                pivotY2 = height.toFloat()
            }
        }
        setPivot(pivotX2, pivotY2)
    }

    /**
     * Distance in pixels between the first two pointers; any other pointer count returns 0, so a
     * third finger landing resets oldDist to 0.
     */
    private fun getPointerDistance(e: MotionEvent): Double {
        var distance = 0.0
        if (e.pointerCount == 2) {
            val x = e.getX(0) - e.getX(1)
            val y = e.getY(0) - e.getY(1)
            distance = sqrt((x * x + y * y).toDouble())
        }
        return distance
    }

    /**
     * True only when the last computed pinch factor is above 1. That factor changes in
     * two-finger moves, and resetZoom sets it back to 1.
     */
    fun isEnlarged(): Boolean {
        Log.e(tag2, "isEnlarge = $scale")
        return !(scale <= 1)
    }

    /**
     * Scale 1 with the pivot at the centre makes isEnlarged false, so one-finger moves are
     * forwarded again instead of panning.
     */
    fun resetZoom() {
        scaleX = 1f
        scaleY = 1f
        scale = 1f
        setPivot(width / 2f, height / 2f)
    }

    fun setPivot(pivotX: Float, pivotY: Float) {
        setPivotX(pivotX)
        setPivotY(pivotY)
    }

    /**
     * The view joins the track as a sink here and in surfaceCreated, and leaves it in
     * onDetachedFromWindow and surfaceDestroyed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (videoTrack != null) {
            videoTrack?.addSink(this)
        }
        // 必须检测是否为null
        viewInput?.let {
            it.release()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (videoTrack != null) {
            videoTrack?.removeSink(this)
        }
        viewInput?.let {
            it.detachView()
        }
    }

    /**
     * Hover and other generic pointer events go to viewInput in every input mode; the result is
     * false (not consumed) while viewInput is null.
     */
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {

        return viewInput?.handleMouseOrTouch(event) ?: false

    }

    /**
     * Fits the view to the video's aspect ratio inside the given space; getDefaultSize returns the
     * spec size for AT_MOST and EXACTLY, and Int.MAX_VALUE only when unspecified. Example: a
     * 1080x1600 spec and a 1080x1920 rotated frame give a ratio of 1.778, the height of 1920
     * exceeds 1600, so the result is 900x1600.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val viewWidth = View.getDefaultSize(
            Int.MAX_VALUE,
            widthMeasureSpec
        )
        val viewHeight = View.getDefaultSize(
            Int.MAX_VALUE,
            heightMeasureSpec
        )

        //宽高两个值有一个为0直接跳出处理
        //获取视频分辨率 为0直接跳出处理
        if (rotatedFrameHeight == 0 || rotatedFrameWidth == 0) {
            // While the frame size is unknown, the view takes no space.
            setMeasuredDimension(0, 0)
            return
        }
        //视频要显示区域
        val versusizevideo = 1.0f * rotatedFrameHeight / (1.0f * rotatedFrameWidth) //视频分辨率

        var realHeight = viewWidth * versusizevideo
        var realWidth = viewWidth * 1.0f

        // 如果计算出的高度大于视图高度，按视图高度计算宽度
        if (realHeight > viewHeight) {
            realHeight = viewHeight * 1.0f
            realWidth = realHeight / versusizevideo
        }

        LogUtil.e(tag2, "realWidth ： $realWidth  ,realHeight : $realHeight")
        LogUtil.e(tag2, "viewWidth ： $viewWidth  ,viewHeight : $viewHeight")

        //设定视频显示框
        setMeasuredDimension(ceil(realWidth).toInt(), ceil(realHeight).toInt())
    }

    /**
     * Returns false for a null event, for moves with a finger count other than 1 or 2, and for
     * unlisted actions, so those events are not consumed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.e(tag2, " event =$event")
        //鼠标模式
        if (mCurrentInputMode == InputMode.MOUSE_MODE_TOUCH.value) {
            //分发鼠标指针
            return viewInput?.handleMotion(event) ?: false
        }
        if (event == null) {
            return false
        }
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // This stores a copy of the event that is passed to the handler.
                lastMotionEvent = MotionEvent.obtain(event)
                pointNum = 1
                downX = event.x.toDouble()
                downY = event.y.toDouble()
                val result: Boolean = viewInput?.handleMotion(event) ?: false
                // The saved copy becomes an ACTION_UP after the down is forwarded; a later zoomed
                // pan or pinch dispatches it once.
                lastMotionEvent?.action = MotionEvent.ACTION_UP
                return result
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // The pinch baseline is taken when the second finger lands, before the first
                // two-finger move.
                oldDist = getPointerDistance(event)
                pointNum++
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                pointNum--
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Pan
                if (pointNum == 1) {
                    // Without zoom, a one-finger drag is forwarded as is and the view does not
                    // pan.
                    if (!isEnlarged()) {
                        return viewInput?.handleMotion(event) ?: false
                    }
                    // Negated finger movement since the last step: dragging right by 30 px gives
                    // -30, which moves the pivot 30 px left.
                    val positionX = (downX - event.x).toFloat()
                    val positionY = (downY - event.y).toFloat()
                    moveX = event.x.toDouble()
                    moveY = event.y.toDouble()
                    moveRawX = event.rawX.toDouble()
                    moveRawY = event.rawY.toDouble()
                    clampPivot(positionX, positionY)
                    downX = event.x.toDouble()
                    downY = event.y.toDouble()
                    if (lastMotionEvent != null) {
                        lastMotionEvent?.action = MotionEvent.ACTION_UP
                        val result: Boolean = viewInput?.handleMotion(lastMotionEvent) ?: false
                        lastMotionEvent = null
                        return result
                    }
                    return true
                } else if (pointNum == 2) {
                    // The saved UP event is dispatched once when the pinch starts; later pinch
                    // moves return true.
                    val result: Boolean = if (lastMotionEvent != null) {
                        viewInput?.handleMotion(lastMotionEvent) ?: false
                    } else {
                        true
                    }
                    lastMotionEvent = null
                    // Zoom
                    moveDist = getPointerDistance(event)
                    // oldDist is set on pointer down and after each move. For example, with a width of
                    // 1000 and a spread growing from 200 to 400, 0.2 is added to the current scaleX.
                    val scalefloat =
                        (scaleX + ((moveDist - oldDist) / width)).toFloat()
                    oldDist = moveDist
                    scale = scalefloat
                    // Only values strictly between 1 and 3 are applied. Below 1 snaps to 1, and 3
                    // or more leaves the view scale unchanged, while scale still records the raw
                    // value.
                    if (scalefloat > 1 && scalefloat < 3) {
                        setScale(scalefloat)
                    } else if (scalefloat < 1) {
                        setScale(1f)
                    }
                    return result
                }
            }
            MotionEvent.ACTION_UP -> {
                // Ends the gesture: the finger count and pan origin reset, and any saved event not
                // yet dispatched is dropped.
                pointNum = 0
                downX = 0.0
                downY = 0.0
                val result: Boolean = viewInput?.handleMotion(event) ?: false
                lastMotionEvent = null
                return result
            }
        }
        return false
    }

    /**
     * Replaces the input handler with one built for this view and the given state; until this
     * runs, viewInput is null and input events return false.
     */
    fun setGlState(state: StatePaaS) {
        this.state = state
        viewInput = ViewInputPaaS(this, state, screenInfoScreen);
    }

    /**
     * setInputMode sets the input mode of the user and resets the zoom
     *
     * @param mode The input mode to apply
     */
    open fun setInputMode(mode: Int) {
        resetZoom()
        mCurrentInputMode = mode
    }

    override fun setMirror(mirror: Boolean) {
        super.setMirror(mirror)
    }

    fun setScale(f: Float) {
        setScaleX(f)
        setScaleY(f)
    }

    /**
     * Null falls back to ASPECT_FIT.
     */
    fun setScalingType(type: ScaleType?) {
        val scalingType = when (type ?: ScaleType.ASPECT_FIT) {
            ScaleType.ASPECT_FILL -> RendererCommon.ScalingType.SCALE_ASPECT_FILL
            ScaleType.ASPECT_BALANCED -> RendererCommon.ScalingType.SCALE_ASPECT_BALANCED
            else -> RendererCommon.ScalingType.SCALE_ASPECT_FIT
        }
        super.setScalingType(scalingType)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
        if (videoTrack != null) {
            videoTrack?.addSink(this)
        }
    }

    /**
     * Removing the sink here stops the track from delivering frames while no surface exists.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        super.surfaceDestroyed(holder)
        if (videoTrack != null) {
            videoTrack?.removeSink(this)
        }
    }
}
