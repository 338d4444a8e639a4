/*
 * Shows WebRTC video on a SurfaceView without any touch handling. Drawing is delegated to a
 * SurfaceEglRenderer that is registered as a second surface-holder callback. Frames arrive through
 * onFrame on the caller's thread; the first one sets firstFrame and notifies observerLifeCycle,
 * and every frame is then handed to the EGL renderer. Resolution changes come back from that
 * renderer, are rotated, and are applied on the UI thread. There they drive onMeasure through
 * VideoLayoutMeasure and, when the hardware scaler is on, a fixed surface buffer size. init must
 * run on the UI thread before anything is drawn, and release undoes it.
 */
package com.veltetro.movingrtc.view

import android.content.Context
import android.content.res.Resources
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.veltetro.movingrtc.utils.LogUtil
import org.webrtc.EglBase
import org.webrtc.GlRectDrawer
import org.webrtc.RendererCommon
import org.webrtc.SurfaceEglRenderer
import org.webrtc.ThreadUtils
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import kotlin.math.min

/**
 *  仅用于显示内容的视图。
 * 【不进行触控】
 */


open class SurfaceViewRenderer @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle), SurfaceHolder.Callback, VideoSink,
    RendererCommon.RendererEvents {

    //监听首帧
    interface ObserverLifeCycle {
        /**
         * Called on whatever thread delivers the first frame, inside frameLock, before that frame
         * reaches the EGL renderer.
         */
        fun onFirstFrame()
    }

    private val tag = SurfaceViewRenderer::class.java.name

    /**
     * This is the outer listener; resolution and first-frame-rendered events are forwarded to it
     * when it is non-null.
     */
    var rendererEvents: RendererCommon.RendererEvents? = null

    private val layoutMeasure = RendererCommon.VideoLayoutMeasure()
    /**
     * Serialises onFrame so the check-and-set of firstFrame happens for one frame only, even with
     * concurrent callers.
     */
    private val frameLock = Any()

    // RENDERER_EVENTS上报的帧分辨率和旋转。
    var rotatedFrameWidth = 0
    /**
     * A value of 0 means no resolution has been reported yet, and updateSurfaceSize then falls
     * back to sizing from the layout.
     */
    var rotatedFrameHeight = 0

    // 是否应使用硬件缩放器。
    private var enableHardwareScaler = false

    // 当前表面尺寸。
    private var surfaceWidth = 0
    /**
     * Holds the last size passed to setFixedSize, or 0 when the surface follows the layout; it
     * lets repeated requests for the same size be skipped.
     */
    private var surfaceHeight = 0

    private val resourceName: String
    private fun getResourceName(): String {
        return try {
            resources.getResourceEntryName(id)
        } catch (e: Resources.NotFoundException) {
            ""
        }
    }

    fun logD(string: String) {
        LogUtil.logDebug("TYSurfaceViewRenderer", string)
    }

    var firstFrame = false

    var observerLifeCycle: ObserverLifeCycle? = null

    private val eglRenderer: SurfaceEglRenderer

    // 运行给定的 [Runnable] 在 UI 线程中.
    private fun runOnMainThread(runnable: Runnable) {
        // On the main thread the runnable runs at once; otherwise it is queued on the view, which
        // runs it later on the UI thread.
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            runnable.run()
        } else {
            post(runnable)
        }
    }

    companion object {

        // 在UI线程中更新帧尺寸并重新布局。
        private fun updateFrameSize(target: SurfaceViewRenderer, width: Int, height: Int) {
            target.rotatedFrameWidth = width
            target.rotatedFrameHeight = height
            target.updateSurfaceSize()
            target.requestLayout()
        }
    }

    /**
     * The view is added as a holder callback before the EGL renderer, so both receive surface
     * events.
     */
    init {
        resourceName = getResourceName()
        eglRenderer = SurfaceEglRenderer(resourceName)
        holder.addCallback(this)
        holder.addCallback(eglRenderer)
    }

    /**
     * 用共享的 EGL 上下文初始化渲染器，必须在UI线程中调用；在此之前到达的帧不会绘制。
     */
    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {
        // The rotated size is cleared so measuring ignores the previous stream until a new
        // resolution is reported.
        ThreadUtils.checkIsOnMainThread()
        this.rendererEvents = rendererEvents
        rotatedFrameWidth = 0
        rotatedFrameHeight = 0
        // Passing this as the events target routes resolution and first-frame callbacks back into
        // this class.
        eglRenderer.init(sharedContext, this, EglBase.CONFIG_PLAIN, GlRectDrawer())
    }

    /**
     * 释放渲染器，之后需再次 init 才会绘制。
     */
    fun release() {
        eglRenderer.release()
    }

    fun setFpsReduction(fps: Float) {
        eglRenderer.setFpsReduction(fps)
    }

    open fun setMirror(mirror: Boolean) {
        eglRenderer.setMirror(mirror)
    }

    /**
     * The layout is requested again because onMeasure depends on the scaling type.
     */
    open fun setScalingType(scalingType: RendererCommon.ScalingType?) {
        ThreadUtils.checkIsOnMainThread()
        layoutMeasure.setScalingType(scalingType)
        requestLayout()
    }

    /**
     * 如果启用，则使用硬件缩放器来适应视图。必须在UI线程中调用。
     */
    fun setEnableHardwareScaler(enabled: Boolean) {
        ThreadUtils.checkIsOnMainThread()
        enableHardwareScaler = enabled
        // The buffer size is recomputed immediately so enabling or disabling takes effect without
        // waiting for a layout pass.
        updateSurfaceSize()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Ignore.
    }

    /**
     * 帧分辨率改变时，在UI线程中更新旋转后的帧尺寸。
     */
    override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        rendererEvents?.onFrameResolutionChanged(videoWidth, videoHeight, rotation)
        val rotatedWidth: Int
        val rotatedHeight: Int
        // For 90 or 270 degrees the sides swap; for example, 640x480 at 90 becomes 480x640.
        if (rotation == 0 || rotation == 180) {
            rotatedWidth = videoWidth
            rotatedHeight = videoHeight
        } else {
            rotatedWidth = videoHeight
            rotatedHeight = videoWidth
        }
        // The rotated values are captured here, so a posted update applies the sizes from this
        // event even if it runs later.
        runOnMainThread {
            updateFrameSize(this, rotatedWidth, rotatedHeight)
        }
    }

    override fun onFrame(frame: VideoFrame) {
        synchronized(frameLock) {
            // Once set, firstFrame stays true, even across init or release, unless a caller
            // assigns it.
            if (!firstFrame) {
                firstFrame = true
                observerLifeCycle?.onFirstFrame()
            }
            eglRenderer.onFrame(frame)
        }

    }


    override fun onFirstFrameRendered() {
        rendererEvents?.onFirstFrameRendered()
    }

    // 使用旋转后的帧尺寸测量视图大小。
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        ThreadUtils.checkIsOnMainThread()
        val size = layoutMeasure.measure(
            widthMeasureSpec,
            heightMeasureSpec,
            rotatedFrameWidth,
            rotatedFrameHeight

        )
        setMeasuredDimension(size.x, size.y)
        logD(
            "onMeasure(). Frame size: " + rotatedFrameWidth + " x " + rotatedFrameHeight + " New size: " + size.x + "x" + size.y
        )
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        ThreadUtils.checkIsOnMainThread()
        // The EGL renderer is given the layout's width-to-height ratio so the drawn frame matches
        // the view's shape.
        eglRenderer.setLayoutAspectRatio((right - left) / (bottom - top).toFloat())
        updateSurfaceSize()
    }

    private fun updateSurfaceSize() {
        ThreadUtils.checkIsOnMainThread()
        // All four sizes must be non-zero, which also keeps the two aspect-ratio divisions below
        // away from a zero divisor.
        if (enableHardwareScaler && rotatedFrameWidth != 0 && rotatedFrameHeight != 0 && width != 0 && height != 0) {
            val layoutAspectRatio = width / height.toFloat()
            val frameAspectRatio = rotatedFrameWidth / rotatedFrameHeight.toFloat()
            val drawnFrameWidth: Int
            val drawnFrameHeight: Int
            // The frame is cropped to the layout's aspect ratio. For example, with a 1080x1920
            // view (ratio 0.5625) and a 1280x720 frame (ratio 1.78), the frame is wider, so drawn
            // width is 720 × 0.5625 = 405 and drawn height is 720.
            if (frameAspectRatio > layoutAspectRatio) {
                drawnFrameWidth = (rotatedFrameHeight * layoutAspectRatio).toInt()
                drawnFrameHeight = rotatedFrameHeight
            } else {
                drawnFrameWidth = rotatedFrameWidth
                drawnFrameHeight = (rotatedFrameWidth / layoutAspectRatio).toInt()
            }
            // Aspect ratio of the drawn frame and the view is the same.
            val width = min(width, drawnFrameWidth)
            val height = min(height, drawnFrameHeight)
            logD(
                "updateSurfaceSize. Layout size: " + getWidth() + "x" + getHeight() + ", frame size: " + rotatedFrameWidth + "x" + rotatedFrameHeight + ", requested surface size: " + width + "x" + height + ", old surface size: " + surfaceWidth + "x" + surfaceHeight
            )
            // setFixedSize is called only when the requested size differs from the one already
            // applied.
            if (width != surfaceWidth || height != surfaceHeight) {
                surfaceWidth = width
                surfaceHeight = height
                holder.setFixedSize(width, height)
            }
        } else {
            // Clearing the cached size makes a later switch to fixed sizing call setFixedSize even
            // for a size used before.
            surfaceHeight = 0
            surfaceWidth = surfaceHeight
            holder.setSizeFromLayout()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        ThreadUtils.checkIsOnMainThread()
        // A new surface clears the cached size so the fixed size is applied to it again, even when
        // unchanged.
        surfaceHeight = 0
        surfaceWidth = surfaceHeight
        updateSurfaceSize()
    }
}
