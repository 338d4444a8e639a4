/*
 * Connects incoming WebRTC screen streams to a surface view, forwards key and motion events to a
 * peripheral input handler, and relays renewal and first-frame events to a listener. Incoming
 * video streams go into a StateFlow map; setScreenVideoView starts collectors that bind the first
 * stream's first video track to the renderer and react to sound, camera and screen-info state. The
 * per-renderer collector jobs live in rendererJobs and are cancelled by deleteScreenVideoView or
 * onDestroy. initialize must run before setScreenVideoView, because bindGlState needs the context
 * and the collectors need eglBase, both through !!.
 */
package com.veltetro.movingrtc.epic

import android.content.Context
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.epic.glamorgan.action.PeripheralInputPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.time.RenewTokenTiemLoop
import com.veltetro.movingrtc.epic.glamorgan.rtc.TYRtcControl
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.interfaces.epic.IEpicPaaS
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.ObservableRtcToGlamorganListener
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.cloneUpdate
import com.veltetro.movingrtc.view.ITYSurfaceView
import com.veltetro.movingrtc.view.TYMovingGameView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.MediaStream
import java.util.WeakHashMap

/**
 * Serves three roles: the IEpicPaaS command surface, the surface view's lifecycle observer, and an
 * EGL frame listener that keeps the latest bitmap.
 */
class EpicPaaS(
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher
) : IEpicPaaS, ITYSurfaceView.ObserverLifeCycle, EglRenderer.FrameListener {
    /**
     * Set by initialize or attachState and cleared by onDestroy; the video binding code
     * dereferences it with !!, so a stream arriving before it is set throws inside that coroutine.
     */
    var eglBase: EglBase? = null
        private set

    private var screenView: ITYSurfaceView? = null

    private var movingGameView: TYMovingGameView? = null

    private var context: Context? = null

    /**
     * Assigned only by initialize, and only while both this field and the renew loop's own
     * listener are null; reset clears it.
     */
    var glamorganListener: ObservableRtcToGlamorganListener? = null
        private set

    /**
     * Not reassigned anywhere in this class, so onRtcTrack and getRenewCount see 0.
     */
    private var fallbackValue = 0

    private var renewTokenLoop: RenewTokenTiemLoop? = null

    var peripheralInput: PeripheralInputPaaS? = null
        private set

    private var glState: StatePaaS? = null

    private var lastTrackId: Long? = null

    private var lastFrame: Bitmap? = null

    private var rtsLayout: FrameLayout? = null

    private var rtcControl: TYRtcControl? = null


    private val TAG = EpicPaaS::class.java.name

    fun setPendingTime(time: Long) {
        pendingTime = time
    }

    override fun setRtcControl(rtcControl: TYRtcControl) {
        this.rtcControl = rtcControl
    }

    fun getRtcControl(): TYRtcControl? {
        return rtcControl
    }

    /**
     * Does nothing until initialize has supplied a renew loop.
     */
    fun updateRenewState(renewState: Int) {
        renewTokenLoop?.appState = renewState
    }

    fun stopRenewAndClearView() {
        renewTokenLoop?.stopTimer()
        screenView?.initRenderer()
    }

    override fun onStart() {
        peripheralInput?.stopVibration()
    }

    /**
     * Waits 400 ms on the main thread before notifying. The listener is read after the delay, so a
     * reset in between suppresses the callback.
     */
    override fun onFirstFrame() {
        ioScope.launch(Dispatchers.Main) {
            delay(400L)
            glamorganListener?.onRtcVideoStart()
        }
    }

    fun stopPeripheralInput() {
        peripheralInput?.cleanHandles()
    }

    /**
     * A job is skipped only when it is both inactive and already cancelled; every other job is
     * cancelled before the stream map is emptied and the view is dropped.
     */
    override fun deleteScreenVideoView(renderer: ITYSurfaceView) {
        LogUtil.logError(TAG, "deleteScreenVideoView rendererMap.remove")
        rendererJobs.remove(renderer)?.forEach {
            if (it.isActive || !it.isCancelled) {
                it.cancel()
            }
        }
        // StateFlow compares values by equality, so if the map is already empty this assignment
        // emits nothing to the collectors.
        _screenVideoStreamFlow.value = HashMap()
        try {
            renderer.onPause2()
            renderer.initRenderer()
        } catch (e: Exception) {
            LogUtil.logError(TAG, "deleteScreenVideoView exception: ${e.message}")
        }
        screenView = null
        glState = null
        movingGameView = null
        rtsLayout = null
    }

    /**
     * Only the first renew loop passed in is kept. A tokenTime of -1 means unset: after
     * setPendingTime(300), a fresh loop with tokenTime -1 gets 300.
     */
    override fun initialize(
        eglBase: EglBase,
        mContext: Context,
        renewTokenTiemLoop: RenewTokenTiemLoop,
        observableRtcToGlamorganListener: ObservableRtcToGlamorganListener
    ) {
        this.eglBase = eglBase
        if (renewTokenLoop == null) {
            renewTokenLoop = renewTokenTiemLoop
        }
        context = mContext
        if (glamorganListener == null && renewTokenTiemLoop.listener == null) {
            glamorganListener = observableRtcToGlamorganListener
            renewTokenTiemLoop.init(observableRtcToGlamorganListener)
        }
        if (renewTokenTiemLoop.tokenTime == -1L) {
            renewTokenTiemLoop.tokenTime = pendingTime
        }
    }


    /**
     * Posts to the main thread. The !! is reached only after the safe call has found the view
     * non-null.
     */
    fun obtainViewDataTOBitmap() {
        ioScope.launch(Dispatchers.Main) {
            movingGameView?.changeLoadingLayoutSize(movingGameView!!.height)
        }
    }


    /**
     * Cancels the collectors of every renderer and releases input. The stream map, the renew loop
     * and the listener are left as they are.
     */
    override fun onDestroy() {
        rendererJobs.values.forEach { jobs -> jobs.forEach { it.cancel() } }
        rendererJobs.clear()
        screenView?.onPause2()
        screenView?.initRenderer()
        lastTrackId = null
        peripheralInput?.release()
        peripheralInput = null
        screenView = null
        movingGameView = null
        rtsLayout = null
        eglBase = null
    }

    override fun onFrame(bitmap: Bitmap?) {
        lastFrame = bitmap
    }


    /**
     * Returns true whenever an input handler exists, so the key-up is consumed whatever onKeyEvent
     * does with it.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (peripheralInput != null) {
            peripheralInput?.onKeyEvent(keyCode,event)
            true
        } else {
            false
        }
    }

    override fun onPause() {
        peripheralInput?.releasePendingKeys()
    }

    override fun onResume() {
        peripheralInput?.onInputDeviceChanged()
    }


    /**
     * Any exception from the handler is swallowed and reported as not handled.
     */
    override fun onMotionEvent(event: MotionEvent?): Boolean {
        return try {
            peripheralInput?.let { input ->
                input.handleMotionEvent(event)
                true
            } ?: false
        } catch (ignore: Exception) {
            false
        }
    }

    /**
     * Like onKeyUp, this consumes the event whenever an input handler exists, but it routes to
     * onKeyInput.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (peripheralInput != null) {
            peripheralInput?.onKeyInput(keyCode,event)
            true
        } else
            false
    }

    fun onScreenAudioStream(mediaStream: MediaStream) {
        LogUtil.logInfo(TAG, "onScreenAudioStream")
    }

    fun onScreenAudioStreamRemove(mediaStream: MediaStream) {
        LogUtil.logInfo(TAG, "onScreenAudioStreamRemove")
    }

    /**
     * Binds the new track in two ways: directly from the parameter here, and through the flow
     * collector started by setScreenVideoView. The renderer can therefore receive bindTrack twice
     * for one stream, once with the stream id and once with the track id.
     */
    fun onScreenVideoStream(mediaStream: MediaStream) {
        val streamCount = _screenVideoStreamFlow.value.size
        LogUtil.logError(TAG, "onScreenVideoStream  画面来了 $_screenVideoStreamFlow  , $streamCount")
        _screenVideoStreamFlow.value = _screenVideoStreamFlow.value.cloneUpdate {
            put(mediaStream.id, mediaStream)
        }
        coroutineScope.launch{
            // 直接从参数 stream 中获取数据（而非从 Flow 最新值）
            mediaStream.videoTracks?.firstOrNull()?.let { track ->
                rtcControl?.setAudioEnabled(false)
                rtcControl?.setVideoEnabled(false)
                LogUtil.logInfo(TAG, "添加本地视频轨道 it $track  , stream.id = ${track.id()}  , hashCode${screenView?.hashCode() ?: 0}")
                screenView?.bindTrack(track, mediaStream.id)
                screenView?.let { view ->
                    view.init(eglBase!!.eglBaseContext)
                    view.setEnableHardwareScaler(true)
                }
            }

        }
        val listener = glamorganListener
        // Example: with renewSeconds 0, the timer stopped and a listener present, onRtcTrack(0) is
        // sent. With no renew loop, null == 0 is false and the call is skipped.
        if (renewTokenLoop?.renewSeconds == 0 && renewTokenLoop?.isTimerRunning == false && listener != null) {
            listener.onRtcTrack(fallbackValue)
        }
        listener?.onRtcFrameEnd()
    }

    /**
     * After removal, the collector's firstOrNull picks whichever stream remains, or binds nothing.
     */
    fun onScreenVideoStreamRemove(mediaStream: MediaStream) {
        LogUtil.logInfo(TAG, "onScreenVideoStreamRemove")
        lastTrackId = null
        _screenVideoStreamFlow.value = _screenVideoStreamFlow.value.cloneUpdate {
            remove(mediaStream.id)
        }
    }

    /**
     * A later initialize can set a new listener only if the loop's own listener is also null by
     * then.
     */
    fun reset() {
        renewTokenLoop?.stopTimer()
        renewTokenLoop?.reset()
        pendingTime = -1L
        lastTrackId = null
        glamorganListener = null
        rtcControl = null
    }


    /**
     * Returns 0 when no renew loop has been given.
     */
    fun getRenewCount(): Int {
        return renewTokenLoop?.renewSeconds ?: fallbackValue
    }


    /**
     * Unlike bindGlState, this updates an existing input handler but never creates one.
     */
    fun attachState(eglBase: EglBase, state: StatePaaS) {
        this.eglBase = eglBase
        glState = state
        screenView?.setGlState(state)
        peripheralInput?.let {
            it.state = state
        }
        screenView?.setObserverLifeCycle(this)
    }

    /**
     * Needs both glState and context to be set, or the !! throws. Each call builds a new
     * PeripheralInputPaaS and replaces the previous reference.
     */
    fun bindGlState() {
        LogUtil.logInfo(TAG, "setGlState 绑定触摸")
        if (glState != null) {
            screenView?.setGlState(glState!!)
        }
        peripheralInput = PeripheralInputPaaS(glState!!, coroutineScope, ioDispatcher, context!!)
        screenView?.setObserverLifeCycle(this)
    }

    override fun setScreenVideoView(
        renderer: ITYSurfaceView,
        state: StatePaaS,
        movingGameView: TYMovingGameView
    ) {
        this.screenView = renderer
        glState = state
        this.movingGameView = movingGameView
        rtsLayout = movingGameView.rtsLayout
        bindGlState()

        // Ignores the emitted map and rereads the current value, then always binds the first
        // stream's first video track.
        val screenVideoJob = coroutineScope.launch {
            _screenVideoStreamFlow.collect {
                val stream = _screenVideoStreamFlow.value.values.firstOrNull()
                LogUtil.logInfo(TAG, "添加本地视频轨道 stream------------")
                stream?.videoTracks?.firstOrNull()?.let { track ->
                    rtcControl?.setAudioEnabled(false)
                    rtcControl?.setVideoEnabled(false)
                    LogUtil.logInfo(
                        TAG,
                        "添加本地视频轨道 it $track  , stream.id = ${track.id()}" + " , hashCode${renderer.hashCode()}"
                    )
                    renderer.bindTrack(track, track.id())
                    renderer.init(eglBase!!.eglBaseContext)
                    renderer.setEnableHardwareScaler(true)
                }
            }
        }

        // Null screen info values are skipped.
        val capsJob = coroutineScope.launch {
            state.getScreenInfoFlow().collect { caps ->
                caps?.let {
                    renderer.updateScreenInfo(it)
                }
            }
        }

        val jobs = listOf(screenVideoJob, capsJob)

        // 替换旧 Jobs 并取消旧任务
        rendererJobs.put(renderer, jobs)?.forEach { oldJob ->
            oldJob.cancel()
        }

        // The sound and camera collectors are added to this renderer's job list below.
        val soundJob = coroutineScope.launch {
            // "soundDisable" turns audio off and removes the track, "soundEnable" adds it back,
            // and any other value is ignored.
            state.soundStateFlow.collect {
                val audio = state.soundStateFlow.value
                LogUtil.logError("track", " audio  =  $audio")
                if (audio == "soundDisable") {
                    rtcControl?.setAudioEnabled(false)
                    rtcControl?.removeAudioTrack()
                } else if (audio == "soundEnable") {
                    rtcControl?.addAudioTrack()
                }
            }
        }
        // Each camera change cancels a pending delayed add, so a disable that arrives during the
        // 2000 ms wait stops the add. The wait applies only when modelName contains "R8329".
        val cameraJob = coroutineScope.launch {
            var addVideoJob: Job? = null
            state.cameraStateFlow.collect {
                val value = state.cameraStateFlow.value
                LogUtil.logError("track", " value  =  $value")
                if (value == "cameraDisable") {
                    addVideoJob?.cancel()
                    rtcControl?.setVideoEnabled(false)
                    rtcControl?.removeVideoTrack()
                } else if (value == "cameraEnable") {
                    addVideoJob?.cancel()
                    addVideoJob = ioScope.launch {
                        if (TYMoving.modelName.contains("R8329")) {
                            delay(2000)
                        }
                        rtcControl?.addVideoTrack()
                    }
                }
            }
        }
        // Overwrites the two-job entry stored above, so cancelling this renderer's entry stops all
        // four collectors.
        rendererJobs[renderer] = jobs + soundJob + cameraJob
    }

    /**
     * Weak keys keep this map from holding a renderer view alive on its own.
     */
    private val rendererJobs = WeakHashMap<ITYSurfaceView, List<Job>>()

    /**
     * A separate IO scope, independent of coroutineScope; the first-frame notice and the delayed
     * video add run here.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Maps stream id to MediaStream. Assignments replace the whole map value rather than changing
     * it in place.
     */
    private var _screenVideoStreamFlow: MutableStateFlow<HashMap<String, MediaStream>> =
        MutableStateFlow(HashMap())

    /**
     * -1 means no pending time has been set; initialize copies it into a renew loop whose
     * tokenTime is still -1.
     */
    private var pendingTime: Long = -1L

    /** The surface reports its first rendered frame through the lifecycle's onStop. */
    override fun onStop() = onFirstFrame()

    /**
     * Runs on the calling thread, while obtainViewDataTOBitmap posts its work to Main.
     */
    fun updateLoadingLayoutSize() {
        movingGameView?.changeLoadingLayout()
    }

    /** A renewal answered with a new deadline (seconds) schedules the next renewal. */
    fun setRenewDeadline(deadline: Int) {
        // Does nothing until initialize has supplied a renew loop.
        renewTokenLoop?.scheduleRenew(deadline)
    }
}
