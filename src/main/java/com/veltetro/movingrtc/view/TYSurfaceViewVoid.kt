/*
 * Binds a WebRTC video track as a sink but does not draw frames: onFrame only notices the first
 * frame and notifies observerLifeCycle. bindTrack and updateScreenInfo both end in selectScreen,
 * which picks the screen whose msid matches the bound track's id and hands it to viewInput. init
 * and initRenderer toggle hasInit. setGlState builds viewInput from the screen selected at that
 * moment. Touch and generic motion events are routed by mCurrentInputMode: forwarded, handled as
 * pan and pinch gestures, or refused.
 */
package com.veltetro.movingrtc.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.veltetro.movingrtc.epic.glamorgan.action.ViewInputPaaS
import com.veltetro.movingrtc.epic.glamorgan.state.PublicScreenInfo
import com.veltetro.movingrtc.epic.glamorgan.state.PublicScreenInfoScreen
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.VideoFrame
import org.webrtc.VideoTrack

open class TYSurfaceViewVoid @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ITYSurfaceView(context, attrs, defStyleAttr) {
    @Volatile
    var state: StatePaaS? = null
    @Volatile
    private var screenInfo: PublicScreenInfo? = null

    @Volatile
    private var selectedScreen: PublicScreenInfoScreen? = null

    /**
     * msid of the bound track, matched against each screen's msid in selectScreen.
     */
    @Volatile
    private var screenId: String? = null

    @Volatile
    var viewInput: ViewInputPaaS? = null

    @Volatile
    private var videoTrack: VideoTrack? = null

    @Volatile
    var hasInit = false

    /**
     * If no screen matches, the previous selection is kept and still sent to viewInput; if no
     * screen info has arrived yet, nothing is sent.
     */
    private fun selectScreen() {
        val screenInfo = screenInfo ?: return
        val screen = screenInfo.screens.find { it.msid == screenId } // 根据msid来选择一个screen
        if (screen != null) {
            selectedScreen = screen
        }
        viewInput?.updateScreenInfo(selectedScreen)
    }

    /**
     * Detaches from any previous track first, so only the latest track feeds this view, then
     * reselects the screen for the new msId.
     */
    override fun bindTrack(track: VideoTrack, msId: String) {
        videoTrack?.removeSink(this)
        videoTrack = track
        screenId = msId
        //设置监听事件显示
        track.addSink(this)
        this.selectScreen()
    }

    override fun release() {
    }

    /**
     * Undoes binding and init: with hasInit false, init can run again, and the track is dropped
     * after its sink is removed.
     */
    override fun initRenderer() {
        hasInit = false
        videoTrack?.removeSink(this)
        viewInput?.detachView()
        viewInput?.reset()
        videoTrack = null
    }

    /**
     * Double-checked on the volatile hasInit, so concurrent callers set it only once.
     */
    override fun init(eglBaseContext: EglBase.Context) {
        if (hasInit) {
            return
        }
        synchronized(this) {
            if (hasInit) {
                return
            }
            hasInit = true
        }
    }

    override fun updateScreenInfo(info: PublicScreenInfo) {
        this.screenInfo = info
        this.selectScreen()
    }

    override fun onResume2() {
    }

    override fun onPause2() {
    }

    /**
     * Forwards to viewInput except in virtual touch mode, where it returns false without
     * forwarding.
     */
    fun dispatchTouch(event: MotionEvent?): Boolean {
        return if (mCurrentInputMode != TYSurfaceViewRenderer.InputMode.VIRTUALLY_MODE_TOUCH.value) {
            // 非虚拟触摸模式才分发
            viewInput?.handleMotion(event) ?: false
        } else false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (videoTrack != null) {
            videoTrack?.addSink(this)
        }
        // 必须检测是否为null
        viewInput?.release()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (videoTrack != null) {
            videoTrack?.removeSink(this)
        }
        viewInput?.detachView()
    }

    /**
     * Frames are not drawn here; only the first frame is acted on, which sets firstFrame and calls
     * onStop on observerLifeCycle once.
     */
    override fun onFrame(videoFrame: VideoFrame?) {
        if (!firstFrame) {
            firstFrame = true
            observerLifeCycle?.onStop()
        }
    }

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        // Returns false (not consumed) when viewInput is null or the event is filtered out.
        return if (mCurrentInputMode != TYSurfaceViewRenderer.InputMode.VIRTUALLY_MODE_TOUCH.value) {
            // 不是虚拟触摸模式，那就是通用的操作
            viewInput?.handleMouseOrTouch(event) ?: false
        } else {
            // 虚拟触摸模式下，只处理设备ID为9997的事件
            if (event != null && event.deviceId == 9997) {
                viewInput?.handleMouseOrTouch(event) ?: false
            } else false
        }
    }

    /**
     * Mouse mode forwards every touch, cursor mode runs the pan and pinch handling, and virtual
     * touch mode and null events return false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        //鼠标模式
        if (mCurrentInputMode == TYSurfaceViewRenderer.InputMode.MOUSE_MODE_TOUCH.value) {
            return dispatchTouch(event)
        }
        if (mCurrentInputMode == TYSurfaceViewRenderer.InputMode.INPUT_MODE_CURSOR.value && event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Keeps the event object itself, not a copy, so changing its action below also
                    // changes the event just dispatched.
                    lastMotionEvent = event
                    pointNum = 1
                    downX = event.x.toDouble()
                    downY = event.y.toDouble()
                    val result = dispatchTouch(event) // 分发后把保存的事件改为 ACTION_UP
                    lastMotionEvent?.action = MotionEvent.ACTION_UP
                    return result
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    oldDist = calculateSpacing(event)
                    pointNum++
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    if (pointNum == 1) {
                        if (!isEnlarged()) {
                            return dispatchTouch(event)
                        }
                        // downX and downY are not updated during the pan, so each offset is
                        // measured from the ACTION_DOWN point.
                        val positionX = (downX - event.x).toFloat()
                        val positionY = (downY - event.y).toFloat()
                        moveX = event.x.toDouble()
                        moveY = event.y.toDouble()
                        moveRawX = event.rawX.toDouble()
                        moveRawY = event.rawY.toDouble()
                        movePivot(positionX, positionY)
                        return if (lastMotionEvent != null) {
                            lastMotionEvent?.action = MotionEvent.ACTION_UP
                            val result = dispatchTouch(event)
                            lastMotionEvent = null
                            result
                        } else {
                            true
                        }
                    } else if (pointNum == 2) {
                        // lastMotionEvent is not cleared in this branch, so each pinch move is
                        // forwarded while it stays set.
                        val result = if (lastMotionEvent != null) {
                            dispatchTouch(event)
                        } else {
                            true
                        }
                        moveDist = calculateSpacing(event)
                        // oldDist is not updated here, so each step adds the full spread change
                        // since the second finger landed, bounded by SCALE_MIN and SCALE_MAX.
                        scale = (scaleX + (moveDist - oldDist) / width).toFloat()
                        if (scale > SCALE_MIN && scale < SCALE_MAX) setScales(scale) else if (scale < SCALE_MIN) setScales(
                            SCALE_MIN
                        )
                        return result
                    }
                }
                MotionEvent.ACTION_UP -> {
                    pointNum = 0
                    downX = 0.0
                    downY = 0.0
                    val result = dispatchTouch(event)
                    lastMotionEvent = null
                    return result
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    pointNum--
                    return true
                }
                else -> {}
            }
        }
        return false
    }

    /**
     * No effect in this view, which does not render frames.
     */
    override fun setEnableHardwareScaler(enabled: Boolean) {
    }

    override fun setFpsReduction(fps: Float) {
    }

    /**
     * The handler gets the screen selected at call time; screens selected later reach it through
     * updateScreenInfo in selectScreen.
     */
    override fun setGlState(state: StatePaaS) {
        this.state = state
        viewInput = ViewInputPaaS(this, state, selectedScreen)
    }

    override fun setScalingType(scalingType: RendererCommon.ScalingType?) {
    }


}
