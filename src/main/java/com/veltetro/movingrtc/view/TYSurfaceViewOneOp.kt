/*
 * Shows a remote video track in a surface view and turns touch and generic motion events into
 * remote input. A VideoTrack bound through bindTrack pushes frames through onFrame into a
 * SurfaceEglRenderer, which reports the first frame and resolution changes back to this view.
 * Those frame sizes drive onMeasure and the surface's fixed buffer size on the main thread. Screen
 * metadata from updateScreenInfo is matched against the bound stream id and handed to the
 * ViewInputPaaS built in setGlState, which receives motion events filtered by the current input
 * mode. init must run before frames render, and initRenderer() tears everything down and clears
 * hasInit so that init can run again.
 */
package com.veltetro.movingrtc.view

import android.content.Context
import android.content.res.Resources
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.epic.glamorgan.action.ViewInputPaaS
import com.veltetro.movingrtc.epic.glamorgan.state.PublicScreenInfo
import com.veltetro.movingrtc.epic.glamorgan.state.PublicScreenInfoScreen
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.utils.LogUtil
import org.webrtc.EglBase
import org.webrtc.GlRectDrawer
import org.webrtc.RendererCommon
import org.webrtc.SurfaceEglRenderer
import org.webrtc.ThreadUtils
import org.webrtc.VideoFrame
import org.webrtc.VideoTrack
import kotlin.math.abs
import kotlin.math.ceil

class TYSurfaceViewOneOp : ITYSurfaceView, SurfaceHolder.Callback, RendererCommon.RendererEvents {

    /**
     * Last size given to holder.setFixedSize, where 0 by 0 means the surface follows the layout;
     * updateSurfaceSize compares against these values to skip repeated calls.
     */
    private var fixedWidth = 0

    private var fixedHeight = 0

    private var downEvent: MotionEvent? = null

    @Volatile
    var state: StatePaaS? = null

    @Volatile
    var viewInput: ViewInputPaaS? = null

    @Volatile
    private var videoTrack: VideoTrack? = null

    @Volatile
    private var streamId: String? = null

    @Volatile
    private var screenInfo: PublicScreenInfo? = null

    @Volatile
    private var screen: PublicScreenInfoScreen? = null

    /**
     * Set by init once the renderer is initialised and cleared only by initRenderer(); onPause2
     * alone leaves it true.
     */
    var hasInit = false

    /**
     * Outer listener that onFirstFrameRendered and onFrameResolutionChanged forward to; init
     * passes null, so on that path the forwarding does nothing.
     */
    private var rendererEvents: RendererCommon.RendererEvents? = null

    /**
     * 实际视频宽度
     */
    var rotatedFrameWidth = 0

    /**
     * 实际视频高度
     */
    var rotatedFrameHeight = 0

    /**
     * 硬件缩放
     */
    private var enableHardwareScaler = false

    private val layoutMeasure: RendererCommon.VideoLayoutMeasure =
        RendererCommon.VideoLayoutMeasure()

    private val lock = Any()

    val resourceName2 = getResourceName()

    /**
     * Named after the view's resource entry, so resourceName2 must be initialised first, which the
     * declaration order ensures.
     */
    var eglRenderer = SurfaceEglRenderer(resourceName2)

    constructor(context: Context?) : super(context) {
        // Both this view and the renderer listen to the holder, so the renderer sees surface
        // creation and destruction alongside surfaceCreated and surfaceDestroyed here.
        holder.addCallback(this)
        holder.addCallback(eglRenderer)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        holder.addCallback(this)
        holder.addCallback(eglRenderer)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        holder.addCallback(this)
        holder.addCallback(eglRenderer)
    }


    /**
     * Falls back to an empty string when the view's id has no resource entry.
     */
    private fun getResourceName(): String {
        return try {
            resources.getResourceEntryName(id)
        } catch (e: Resources.NotFoundException) {
            ""
        }
    }

    /**
     * Must run on the main thread. The rotated sizes are reset so onMeasure reports 0 by 0 until a
     * new resolution arrives. This view is passed as the renderer's events, so its callbacks land
     * in onFirstFrameRendered and onFrameResolutionChanged below.
     */
    private fun initRenderer(
        context: EglBase.Context,
        events: RendererCommon.RendererEvents?,
        configAttributes: IntArray? = EglBase.CONFIG_PLAIN,
        drawer: RendererCommon.GlDrawer = GlRectDrawer()
    ) {
        ThreadUtils.checkIsOnMainThread()
        this.rendererEvents = events
        rotatedFrameWidth = 0
        rotatedFrameHeight = 0
        eglRenderer.init(context, this, configAttributes, drawer)
    }


    /**
     * Detaching from the previous track first keeps a single track feeding the renderer; the
     * screen entry is then re-selected for the new stream id.
     */
    override fun bindTrack(track: VideoTrack, msId: String) {
        videoTrack?.removeSink(this)
        videoTrack = track
        streamId = msId
        track.addSink(this)
        selectScreen()
    }

    override fun release() {
        eglRenderer.clearImage()
    }

    /**
     * Tears the view down: it clears the image, detaches from the track and the input handler, and
     * releases the renderer through onPause2. Clearing hasInit lets the next init call initialise
     * the renderer again.
     */
    override fun initRenderer() {
        release()
        hasInit = false
        videoTrack?.removeSink(this)
        viewInput?.detachView()
        viewInput?.reset()
        videoTrack = null
        onPause2()
    }

    /**
     * The flag is checked once without a lock for the common case and again inside
     * synchronized(this), so two concurrent callers initialise the renderer only once.
     */
    override fun init(eglBaseContext: EglBase.Context) {
        if (hasInit) {
            return
        }
        synchronized(this) {
            if (hasInit) {
                return
            }
            initRenderer(eglBaseContext, null)
            hasInit = true
        }
    }

    override fun updateScreenInfo(info: PublicScreenInfo) {
        this.screenInfo = info
        selectScreen()
    }

    override fun onResume2() {
        eglRenderer.disableFpsReduction()
    }

    override fun onPause2() {
        eglRenderer.release()
    }

    /**
     * Largest 16:9 box inside width by height, computed with integer arithmetic. For 2000 by 900
     * the ratio 2.22 exceeds 16/9 and 2000*9/16 = 1125 is taller than 900, so the result is 1600
     * by 900. For 1000 by 1000 it is 1000 by 562.
     */
    fun computeFitSize(width: Int, height: Int): Pair<Int, Int> {
        return if (width.toFloat() / height > (16.0f / 9.0f)) {
            if (width * 9 / 16 <= height) {
                Pair(width, width * 9 / 16)
            } else {
                Pair(height * 16 / 9, height)
            }
        } else {
            if (height * 16 / 9 <= width) {
                Pair(height * 16 / 9, height)
            } else {
                Pair(width, width * 9 / 16)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-adds the sink removed in onDetachedFromWindow, so frames resume when the view returns
        // to a window.
        videoTrack?.addSink(this)
        viewInput?.release()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        videoTrack?.removeSink(this)
        viewInput?.detachView()
    }

    override fun onFirstFrameRendered() {
        // The lifecycle observer's onStop runs only while the first-frame flag is still false.
        if (!getFirstFrame()) {
            setFirstFrame(true)
            getObserverLifeCycle()?.onStop()
        }
        rendererEvents?.onFirstFrameRendered()
    }


    override fun onFrame(frame: VideoFrame) {
        eglRenderer.onFrame(frame)
    }

    override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        rendererEvents?.onFrameResolutionChanged(videoWidth, videoHeight, rotation)
        // A rotation of 90 or 270 swaps the axes, so a 1280 by 720 frame at 90 degrees is stored
        // as 720 by 1280.
        val rotatedWidth: Int = if (rotation != 0 && rotation != 180) videoHeight else videoWidth
        val rotatedHeight: Int = if (rotation != 0 && rotation != 180) videoWidth else videoHeight
        // updateSurfaceSize asserts the main thread, so the update runs inline there or is posted
        // through runOnMainThread.
        runOnMainThread(
            Runnable {
                rotatedFrameWidth = rotatedWidth
                rotatedFrameHeight = rotatedHeight
                updateSurfaceSize()
                requestLayout()
            })
    }

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        // Outside virtual touch mode every generic event goes to the input handler; the method
        // returns false when there is no handler.
        return if (getMCurrentInputMode() != TYSurfaceViewRenderer.InputMode.VIRTUALLY_MODE_TOUCH.value) {
            viewInput?.handleMouseOrTouch(event) ?: false
        } else {
            // only events from the virtual mouse device are forwarded in virtual touch mode
            if (event?.deviceId != 9997) {
                return false
            }
            viewInput?.handleMouseOrTouch(event) ?: false
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        ThreadUtils.checkIsOnMainThread()
        // Passing the laid-out box's aspect ratio lets the renderer fit frames to it before the
        // surface size is recomputed.
        eglRenderer.setLayoutAspectRatio((right - left) / (bottom - top).toFloat())
        updateSurfaceSize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and Int.MAX_VALUE for
        // UNSPECIFIED.
        val widthSize: Int = View.getDefaultSize(Int.MAX_VALUE, widthMeasureSpec)
        val heightSize: Int = View.getDefaultSize(Int.MAX_VALUE, heightMeasureSpec)
        if (rotatedFrameHeight != 0 && rotatedFrameWidth != 0) {
            // The frame is fitted to the full width. A 1920 by 1080 frame in 1080 by 2000 gets
            // height 607.5, rounded up to 608. When that height does not fit, as in 2000 by 900,
            // the height becomes 900 and the width 1600, which is then widened back to 2000.
            val ratio = (rotatedFrameHeight * 1.0F) / (rotatedFrameWidth * 1.0F)
            var newWidth = widthSize * 1.0f
            var newHeight = widthSize * ratio
            val scaleWidth = widthSize * 1.0f
            if (newHeight > heightSize) {
                newHeight = heightSize * 1.0f
                newWidth = newHeight / ratio
                // never narrower than the available width
                if (newWidth < scaleWidth) {
                    newWidth = scaleWidth
                }
            } else {
                newWidth = scaleWidth
            }
            // With screen adaptation on, a size that is not 16:9 within 0.001 is shrunk to the
            // largest 16:9 box, so the 2000 by 900 case becomes 1600 by 900.
            val turnOnScreenAdaptation: Boolean =
                TYMoving.getMovingConfig2()?.isScreenAdaptation() ?: false
            if (!turnOnScreenAdaptation) {
                setMeasuredDimension(
                    ceil(newWidth.toDouble()).toFloat().toInt(),
                    ceil(newHeight.toDouble()).toFloat().toInt()
                )
            } else {
                val isAspectRatio16By9 = isAspectRatio16By9(
                    ceil(newWidth.toDouble()).toFloat().toInt(),
                    ceil(newHeight.toDouble()).toFloat().toInt()
                )
                LogUtil.logDebug(
                    TAG,
                    " isAspectRatio16By9  " + isAspectRatio16By9 + " "
                )
                if (!isAspectRatio16By9) {
                    val fitSize = computeFitSize(
                        ceil(newWidth.toDouble()).toFloat().toInt(),
                        ceil(newHeight.toDouble()).toFloat().toInt()
                    )
                    val newWidth = fitSize.first
                    val newHeight = fitSize.second
                    LogUtil.logDebug(
                        TAG,
                        " newWidth  " + newWidth + " newHeight  " + newHeight
                    )
                    setMeasuredDimension(newWidth, newHeight)
                } else {
                    setMeasuredDimension(
                        ceil(newWidth.toDouble()).toFloat().toInt(),
                        ceil(newHeight.toDouble()).toFloat().toInt()
                    )
                }
            }
        } else {
            // The view takes no space until a frame resolution is known.
            this.setMeasuredDimension(0, 0)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Mouse mode always consumes the event. Without tablet mode every event is forwarded. With
        // tablet mode only down, up and cancel are forwarded, and the pointer count is set to 1 or
        // 0.
        if (getMCurrentInputMode() == TYSurfaceViewRenderer.InputMode.MOUSE_MODE_TOUCH.value) {
            if (!TYMoving.getMovingConfig2()!!.getTurnOnTabletMode()) {
                dispatchMotionEvent(event)
            } else {
                val event1 = event
                val pointerCount = event1?.pointerCount ?: 0
                // Masking with 255 drops the pointer index bits and leaves the standard action
                // codes: 0 is down, 1 is up and 3 is cancel.
                when (event1?.action?.and(255)) {
                    0 -> {
                        downEvent = event
                        setPointNum(1)
                        Log.e(TAG, "DOWN = $pointerCount  pointNum ${getPointNum()}")
                        dispatchMotionEvent(event1)
                    }
                    1 -> {
                        setPointNum(0)
                        Log.e(TAG, "UP = $pointerCount  pointNum ${getPointNum()} ")
                        dispatchMotionEvent(event1)
                    }
                    3 -> {
                        setPointNum(0)
                        Log.e(
                            TAG,
                            "ACTION_CANCEL = $pointerCount  pointNum " + getPointNum() + " "
                        )
                        // A cancel is forwarded as an ACTION_UP at the same position so the remote
                        // side does not keep a press open; the synthetic event is recycled after
                        // dispatch.
                        val obtain: MotionEvent = MotionEvent.obtain(
                            event!!.downTime,
                            event.eventTime,
                            MotionEvent.ACTION_UP, event.x,
                            event.y, event.metaState
                        )
                        dispatchMotionEvent(obtain)
                        obtain.recycle()
                    }
                }
            }
            return true
        } else if (getMCurrentInputMode() != TYSurfaceViewRenderer.InputMode.INPUT_MODE_CURSOR.value) {
            return false
        } else {
            event?.let {
                return handleCursorTouch(it)
            }
        }
        return false
    }

    /**
     * Cursor mode: one pointer drags and two pointers pinch to scale. Codes 5 and 6 mark a
     * secondary pointer going down and up, and they keep the pointer count that the move branch
     * relies on.
     */
    fun handleCursorTouch(event: MotionEvent): Boolean {
        var handled = true
        when (event.action and 255) {
            0 -> {
                setLastMotionEvent(event)
                setPointNum(1)
                setDownX(event.x.toDouble())
                setDownY(event.y.toDouble())
                handled = dispatchMotionEvent(event)
                // The stored down event is switched to ACTION_UP. While it is set, the drag branch
                // dispatches one more event and then clears it.
                getLastMotionEvent()?.action = MotionEvent.ACTION_UP
            }
            1 -> {
                setPointNum(0)
                setDownX(0.0)
                setDownY(0.0)
                handled = dispatchMotionEvent(event)
                setLastMotionEvent(null)
            }
            2 -> {
                if (getPointNum() == 1) {
                    if (!isDragEnabled()) {
                        return dispatchMotionEvent(event)
                    }
                    // Offsets run from the current point back to the down point, so a down at x
                    // 100 followed by a move to 130 gives dx of -30.
                    val dx = (getDownX() - event.x).toFloat()
                    val dy = (getDownY() - event.y).toFloat()
                    setMoveX(event.x)
                    setMoveY(event.y)
                    setMoveRawX(event.rawX)
                    setMoveRawY(event.rawY)
                    onDragMove(dx, dy)
                    if (getLastMotionEvent() != null) {
                        getLastMotionEvent()?.action = MotionEvent.ACTION_UP
                        handled = dispatchMotionEvent(event)
                        setLastMotionEvent(null)
                    }
                    return handled
                }
                if (getPointNum() == 2) {
                    if (getLastMotionEvent() != null) {
                        handled = dispatchMotionEvent(event)
                    }
                    // pinch: scale by the change of the distance between the two pointers
                    setMoveDist(spacing(event))
                    // Scale is the current scaleX plus the change in distance divided by the view
                    // width. With scaleX 1, width 1000 and a distance grown from 200 to 300, the
                    // scale is 1.1. Values strictly between the limits are applied, values below
                    // the minimum are clamped to it, and values at or above the maximum leave the
                    // scale unchanged.
                    val delta = getMoveDist() - getOldDist()
                    setScale((scaleX + delta / width).toFloat())
                    if (getScale() > getSCALE_MIN() && getScale() < getSCALE_MAX()) {
                        setScales(getScale())
                    } else if (getScale() < getSCALE_MIN()) {
                        setScales(getSCALE_MIN())
                    }
                    return handled
                }
                // A move with any other pointer count is reported as unhandled.
                handled = false
            }
            5 -> {
                // The distance when the second finger goes down is the baseline that pinch moves
                // compare against.
                setOldDist(spacing(event))
                setPointNum(getPointNum() + 1)
            }
            6 -> {
                setPointNum(getPointNum() - 1)
            }
            else -> handled = false
        }
        return handled
    }

    /**
     * 1920 by 1080 passes, while 1600 by 901 gives 1.7758, which is about 0.002 off 16/9, and
     * fails.
     */
    fun isAspectRatio16By9(width: Int, height: Int): Boolean {
        val aspectRatio = width.toFloat() / height.toFloat()
        val delta = 0.001
        val targetAspectRatio = 16.0f / 9.0f
        return abs(aspectRatio - targetAspectRatio) < delta
    }

    override fun setEnableHardwareScaler(enable: Boolean) {
        ThreadUtils.checkIsOnMainThread()
        enableHardwareScaler = enable
        updateSurfaceSize()
    }

    override fun setFpsReduction(fpsReduction: Float) {
        eglRenderer.setFpsReduction(fpsReduction)
    }

    override fun setGlState(state: StatePaaS) {
        this.state = state
        // Each call builds a new input handler with the screen chosen so far; later selectScreen
        // calls push updates to it.
        this.viewInput = ViewInputPaaS(this, state, this.screen)
    }

    fun setMirror(mirror: Boolean) {
        eglRenderer.setMirror(mirror)
    }

    override fun setScalingType(scalingType: RendererCommon.ScalingType?) {
        ThreadUtils.checkIsOnMainThread()
        layoutMeasure.setScalingType(scalingType)
        requestLayout()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    /**
     * Clearing the cache forces updateSurfaceSize to apply the fixed size again to the new
     * surface, and re-adding the sink resumes frames.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        ThreadUtils.checkIsOnMainThread()
        fixedWidth = 0
        fixedHeight = 0
        updateSurfaceSize()
        videoTrack?.addSink(this)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Errors from removing the sink while the surface goes away are ignored.
        try {
            videoTrack?.removeSink(this)
        } catch (e: Exception) {
        }
    }


    /**
     * The runnable runs inline on the main thread; on other threads it is posted to the view's
     * queue and runs later.
     */
    fun runOnMainThread(runnable: Runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            runnable.run()
        } else {
            post(runnable)
        }
    }

    /**
     * Takes the first screen whose msid equals the bound stream id. If none matches, the previous
     * screen is kept, and the current one, possibly null, is still passed to the input handler.
     */
    fun selectScreen() {
        if (screenInfo == null) {
            return
        }
        var result: PublicScreenInfoScreen? = null
        for (inx in screenInfo!!.screens) {
            if (inx.msid == streamId) {
                result = inx
                break
            }
        }
        if (result != null) {
            this.screen = result
        }
        viewInput?.updateScreenInfo(screen)
    }

    /**
     * With hardware scaling on and all sizes known, the buffer gets the view's aspect ratio but no
     * more pixels than the frame or the view. For a 1280 by 720 frame in a 540 by 960 view, the
     * view ratio 0.5625 is below the frame's 1.78, so the scaled size is 720*0.5625 = 405 by 720,
     * which the view does not cap further. In every other case the cache is cleared and the
     * surface follows the layout.
     */
    fun updateSurfaceSize() {
        ThreadUtils.checkIsOnMainThread()
        if (enableHardwareScaler && rotatedFrameWidth != 0 && rotatedFrameHeight != 0 && width != 0 && height != 0) {
            var layoutAspectRatio = width.toFloat() / height.toFloat()
            var scaledHeight: Int
            var scaledWidth: Int
            val frameAspectRatio: Float =
                rotatedFrameWidth.toFloat() / rotatedFrameHeight.toFloat()
            if (frameAspectRatio > layoutAspectRatio) {
                scaledWidth = (rotatedFrameHeight.toFloat() * layoutAspectRatio).toInt()
                scaledHeight = rotatedFrameHeight
            } else {
                scaledWidth = rotatedFrameWidth
                scaledHeight = (rotatedFrameWidth.toFloat() / layoutAspectRatio).toInt()
            }
            val maxSurfaceWidth = width.coerceAtMost(scaledWidth)
            val maxSurfaceHeight = height.coerceAtMost(scaledHeight)
            if (maxSurfaceWidth != fixedWidth || maxSurfaceHeight != fixedHeight) {
                fixedWidth = maxSurfaceWidth
                fixedHeight = maxSurfaceHeight
                holder.setFixedSize(maxSurfaceWidth, maxSurfaceHeight)
            }
        } else {
            this.fixedHeight = 0
            this.fixedWidth = 0
            holder.setSizeFromLayout()
        }
    }

    /**
     * Virtual touch mode forwards nothing. Otherwise the input handler's result is returned, or
     * false when there is no handler.
     */
    fun dispatchMotionEvent(event1: MotionEvent?): Boolean {
        if (getMCurrentInputMode() != TYSurfaceViewRenderer.InputMode.VIRTUALLY_MODE_TOUCH.value
        ) {
            val rs = viewInput?.handleMotion(event1)
            return rs ?: false
        }
        return false
    }
}
