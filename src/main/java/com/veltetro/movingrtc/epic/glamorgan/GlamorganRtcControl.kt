/*
 * Connects a WebRTC peer connection, held in TYRtcControl, to the socket signalling channel and to
 * the game view that shows the remote stream. init builds the EGL context, the surface view, the
 * StatePaaS ready-state object and the peer connection, then starts a five-second watchdog that
 * reconnects if no server offer arrives. offer and glNegotiateResult feed the server's SDP into
 * TYRtcControl, which calls back setRemoteOffer, setRemoteAnswer and onIceCandidate; those
 * callbacks encode replies with MessagePackeEncodeServicesUtils and send them through the
 * MessageDispatcher. ICE state changes update iceConnectionState, which the delayedSending poll
 * reads, and they decide which listener callback reports a drop or a close. destroy cancels the
 * watchdog and the poll, closes the connection and clears the shared references.
 */
package com.veltetro.movingrtc.epic.glamorgan

import android.content.Context
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.bean.DoStartGameBean
import com.veltetro.movingrtc.bean.ForceStopBean
import com.veltetro.movingrtc.bean.RenewGameBean
import com.veltetro.movingrtc.bean.RtcStateBean
import com.veltetro.movingrtc.bean.TYConfig.CameraState
import com.veltetro.movingrtc.epic.Epic
import com.veltetro.movingrtc.epic.EpicPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.time.RenewTokenTiemLoop
import com.veltetro.movingrtc.epic.glamorgan.rtc.RtcDataStorageData
import com.veltetro.movingrtc.epic.glamorgan.rtc.TYAndroidVideoDecoder
import com.veltetro.movingrtc.epic.glamorgan.rtc.TYRtcControl
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.IRtcControl
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.ObservableRtcToGlamorganListener
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.socket.data.MessageScripAction
import com.veltetro.movingrtc.socket.data.msgpacke.MovingGameDefaultConfig
import com.veltetro.movingrtc.socket.data.msgpacke.encode.MessagePackeEncodeServicesUtils
import com.veltetro.movingrtc.socket.dispatcher.MessageDispatcher
import com.veltetro.movingrtc.usb.UsbConfig
import com.veltetro.movingrtc.utils.CameraUtils
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.OkioCompat
import com.veltetro.movingrtc.view.ITYSurfaceView
import com.veltetro.movingrtc.view.TYMovingGameView
import com.veltetro.movingrtc.view.TYSurfaceViewOneOp
import com.veltetro.movingrtc.view.TYSurfaceViewVoid
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okio.ByteString
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription

class GlamorganRtcControl<T> private constructor(
    builder: Builder<T>
) : IRtcControl, TYRtcControl.ObserverRtcPeerConnection, TYMovingGameView.ObserverMode {
    internal val tag = GlamorganRtcControl::class.java.name
    private var messageDispatcher: MessageDispatcher? = null

    /**
     * Data channels announced by the remote side, keyed by label. init clears the map so that
     * channels from an earlier session cannot satisfy the readiness check in onDataChannel.
     */
    private val dataChannels = HashMap<String, DataChannel>()
    /**
     * Time limit for the first TYRtcControl.offer attempt in offer(); after a timeout the offer is
     * launched once more with no limit.
     */
    private val timeoutMillis: Long = 2000 // 2秒
    /**
     * retryMessage makes at most maxRetries sends with retryDelay between them, so a renew message
     * that keeps failing is given up after about 10 × 5 s = 50 s.
     */
    private val maxRetries = 10
    private val retryDelay: Long = 5000 // 5秒
    /**
     * Key code that the StatePaaS ready listener replays together with rCodeEvent; setKeyEvents
     * sets it.
     */
    var rCode = KeyEvent.KEYCODE_BUTTON_A
        private set
    var rCode2 = KeyEvent.KEYCODE_BUTTON_A
        private set
    var isMicrophone = false
        private set

    /**
     * Upper bound on retries for the delayedSending poll loop.
     */
    val maxFailures = 4
    /**
     * Counter shared by retryMessage, which resets it to 0 at the start of each run; init and
     * resetSession also set it.
     */
    private var sendAttempts = 0  // 记录协程发送的尝试次数
    val delayMillis = 1000L  // 轮询间隔1秒

    var epicPaaS: EpicPaaS? = null
        private set
    internal var rtcControl: TYRtcControl? = null
    var rtcLayout: FrameLayout? = null
        private set
    var rtcDataStorageData: RtcDataStorageData? = null
        private set
    private var movingGameView: TYMovingGameView? = null
    private var context: Context? = null
    var listener: ObservableRtcToGlamorganListener? = null
        private set
    var configGM: DoStartGameBean? = null
    var epic: Epic? = null
        private set
    /**
     * Latest ICE state reported by onIceConnectionChange. The delayedSending poll and
     * recheckConnection read it from other threads.
     */
    var iceConnectionState: PeerConnection.IceConnectionState? = null
        private set
    /**
     * Poll counter for delayedSending. A CONNECTED state and cancelDelayedSending reset it, and so
     * does a CLOSED state, which the poll then raises past maxFailures.
     */
    var retries: Int = 0
    /**
     * Set by closeRtc before it closes the peer connection. When a CLOSED state then arrives,
     * onIceConnectionChange reports it through onRtcAudioStart rather than as a normal close.
     */
    private var reconnecting = false
    private var video_stream: MediaStream? = null
    /**
     * EGL context created in init and shared by the surface view, EpicPaaS and TYRtcControl, so
     * that decoding and rendering use the same GL context.
     */
    var juZhen: EglBase? = null
        private set
    /**
     * Surface taken from the game view in init and passed with videoSurface to
     * createPeerConnectionFactory2.
     */
    private var cameraSurface: Surface? = null
    var videoSurface: Surface? = null
    var RS: StatePaaS? = null
    var renewTokenLoop: RenewTokenTiemLoop? = null
        private set
    /**
     * True when the server's session descriptor lists the "unch" feature. It decides whether
     * onDataChannel waits for three channels or for "mux" alone, and setRemoteOffer echoes it back
     * in the reply features.
     */
    private var unch: Boolean = false
    var layoutParams: FrameLayout.LayoutParams? = null
        private set
    var rCodeEvent: KeyEvent? = null
        private set
    var rCodeEvent2: KeyEvent? = null
        private set
    private var deviceId1: Int = -1
    private var deviceId2: Int = -1
    /**
     * Camera setting read from the global config in init and passed to setRenderAudioFlag;
     * switchCamera only logs it.
     */
    var camera: CameraState = CameraState.NOT_ENABLED
        private set
    /**
     * Camera actually in use. switchCamera refreshes it from rtcControl before comparing it with
     * the requested state.
     */
    private var realCamera: CameraState = CameraState.NOT_ENABLED
    private var usbConfig: UsbConfig? = null
    val ioScope = CoroutineScope(Dispatchers.IO)
    // A failed SDP step throws out of TYRtcControl.offer or glNegotiate; it is logged, not raised.
    private val sdpFailure = CoroutineExceptionHandler { _, e -> LogUtil.e(tag, "SDP 失败: ${e.message}") }

    /**
     * Dispatcher handed to any EpicPaaS instance this class creates itself.
     */
    @Volatile
    private var dispatcher: CoroutineDispatcher = Dispatchers.IO
    var surfaceView: ITYSurfaceView? = null
    /**
     * Watchdog started by resetDelayTask. offer, closeRtc and destroy cancel it.
     */
    private var resetJob: Job? = null
    private val lock = Any()

    /**
     * build() returns an instance only when the listener, dispatcher, context and epic are all
     * set, so listener!! cannot fail on that path. epicContext is optional, and init creates an
     * EpicPaaS when none was given.
     */
    init {
        this.messageDispatcher = builder.dispatcher
        this.epicPaaS = builder.epicContext
        this.epic = builder.epic
        this.context = builder.context
        this.listener = builder.listener!!
    }

    /**
     * Lists the front and then the rear phone camera when the device has them, and then the USB
     * camera when TYRtcControl holds a USB capturer. Example: a phone with both cameras and no USB
     * device gives [PHONE_PRE_CAMERA, PHONE_REAR_CAMERA]. The two phone checks are skipped when
     * the device reports no camera feature at all.
     */
    fun getCameraList(): List<CameraState> {
        return mutableListOf<CameraState>().apply {
            // 检查设备是否具有摄像头
            if (CameraUtils.hasCameraFeature(context!!)) {
                // 检查前置摄像头
                if (CameraUtils.hasFrontCamera(context!!)) {
                    add(CameraState.PHONE_PRE_CAMERA)
                }
                // 检查后置摄像头
                if (CameraUtils.hasBackCamera(context!!)) {
                    add(CameraState.PHONE_REAR_CAMERA)
                }
            }
            // 检查是否连接了usb摄像头
            if (rtcControl?.usbCapturer != null) {
                add(CameraState.USB_CAMERA)
            }
        }
    }

    fun getAudioDevices(): List<Any?> {
        // Gives an empty list before init and after destroy, when rtcControl is null.
        return rtcControl?.audioDevices ?: mutableListOf()
    }

    fun getRealCameraState(): CameraState {
        // NOT_ENABLED stands in for both "no connection yet" and "no camera state".
        if (rtcControl?.cameraState == null) return CameraState.NOT_ENABLED
        LogUtil.e(tag, " realCamera ${rtcControl?.cameraState} ")
        return rtcControl?.cameraState!!
    }

    /**
     * The overrides below only forward TYRtcControl events to the listener; after destroy sets
     * listener to null they do nothing.
     */
    override fun onRtcUninitialized() {
        listener?.onRtcFailed()
    }

    override fun setLocalOffer(it: Any?) {
        if (it == null) return
        if (listener == null) return
        listener?.onRtcOffer(it)
    }

    override fun stopRtc() {
        listener?.onRtcClosed()
    }

    override fun pause2() {
        listener?.onRtcPaused()
    }

    override fun sendCandidate(it: Any?) {
        if (it == null) return
        if (listener == null) return
        listener?.onRtcCandidate(it)
    }

    override fun setBitrate(it: Int) {
        listener?.onRtcBitrate(it)
    }

    override fun setResolution(it: Int) {
        listener?.onRtcResolution(it)
    }

    override fun updateRtcState(data: RtcStateBean) {
        listener?.onRtcStateChanged(data)
    }

    /**
     * init reads this view for the camera surface, the layout container and the input mode, so it
     * should be set before init.
     */
    fun setMovingGameView(movingGameView: TYMovingGameView) {
        this.movingGameView = movingGameView
        this.rtcLayout = movingGameView.rtsLayout
        this.movingGameView?.setObserverMode(this)
    }

    fun setReconnecting(it: Boolean) {
        this.reconnecting = it
    }

    fun setAudioMute(it: Boolean) {
        rtcControl?.setAudioMute(it)
    }

    fun setVolume(it: Double) {
        rtcControl?.setVolume(it)
    }

    /**
     * Always fits the whole frame inside the view (aspect fit, no hardware scaler). Only in
     * full-screen mode are centred MATCH_PARENT params built and stored for loadData, and the
     * stream container resized to fill its parent.
     */
    fun setupSurfaceLayout() {
        surfaceView?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        surfaceView?.setEnableHardwareScaler(false)
        movingGameView?.let {
            if (it.movingIsItFullScreen) { // 全屏状态缩放适配
                val surfaceViewLayoutParams = it.layoutParams
                val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.layoutParams = layoutParams
                layoutParams.gravity = Gravity.CENTER
                val viewLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                rtcLayout?.layoutParams = viewLayoutParams // 设置流展示大小
            }
        }
    }

    /**
     * Parses the renew reply as JSON and passes its deadline on to EpicPaaS. A null payload is
     * handed to parseRenewGame as a null object, and nothing is stored when parsing gives null.
     */
    fun handleRenewGame(messageConsumer: MessageConsumer) {
        val data = messageConsumer.data
        val sendStopGameResult = RenewGameBean.parseRenewGame(data?.let { JSONObject(it) })
        val paaS = epicPaaS
        sendStopGameResult?.let { result ->
            val deadline = result.deadline
            paaS?.setRenewDeadline(deadline)
        }
    }

    // 强制关闭
    fun forceStop(forceStopBean: ForceStopBean) {
        epicPaaS?.stopRenewAndClearView()
        rtcControl?.stopRtc()
        surfaceView?.initRenderer()
    }

    /**
     * The three send methods differ only in which TYRtcControl send method they call.
     */
    fun sendPayload(payload: String) {
        rtcControl?.sendPayload(payload)
    }

    fun sendUnorderedPayload(payload: String) {
        rtcControl?.sendUnorderedPayload(payload)
    }

    fun sendUnreliablePayload(payload: String) {
        rtcControl?.sendUnreliablePayload(payload)
    }

    fun handleRtcMessage(messageConsumer: MessageConsumer) {
        rtcControl?.handleMessage(messageConsumer)
    }

    /**
     * Adds and removes ready-state features on StatePaaS. Once it is ready, its listener (set in
     * init) replays the stored key events.
     */
    fun startStateData(data: String) {
        RS?.addReadyFeature(data)
    }

    fun sendStateSettlement(data: String) {
        RS?.removeReadyFeature(data)
    }

    fun prepare() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?) {
        surfaceView?.onKeyDown(keyCode, event)
    }

    override fun onGenericMotionEvent(event: MotionEvent?) {
        surfaceView?.onGenericMotionEvent(event)
    }

    override fun onInputModeChanged(mode: Int) {
        // Ignores the mode argument and reads the current mode from the game view, so the game
        // view must be set.
        surfaceView?.setInputMode(movingGameView?.mCurrentInputMode!!)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?) {
        surfaceView?.onKeyUp(keyCode, event)
    }

    /**
     * Returns null when there is no surface view or lifecycle observer, and otherwise what the
     * observer returns.
     */
    fun onKeyUp2(keyCode: Int, event: KeyEvent?): Boolean? {
        return surfaceView?.observerLifeCycle?.onKeyUp(keyCode, event)
    }

    fun onStart() {
        surfaceView?.observerLifeCycle?.onStart()
    }

    /**
     * Starts a new session. It resets the counters and channels, builds rendering and state
     * objects, creates or reuses TYRtcControl, and then builds the peer connection on the main
     * thread. The config !! calls throw when TYMoving has no config.
     */
    fun init(doStartGameBean: DoStartGameBean?) {
        LogUtil.logDebug(tag, "客户端 我调用了初始化")
        sendAttempts = 0
        dataChannels.clear()
        configGM = doStartGameBean
        camera = TYMoving.movingConfig2?.isCamera!!
        isMicrophone = TYMoving.movingConfig2?.isMicrophone!!
        // A new EGL context is created on every init, and EpicPaaS, the surface view and
        // TYRtcControl are all bound to it below.
        juZhen = EglBase.create()
        renewTokenLoop = RenewTokenTiemLoop()
        epicPaaS?.initialize(juZhen!!, context!!, renewTokenLoop!!, listener!!)
        cameraSurface = movingGameView?.surface
        LogUtil.e(tag, "cameraSurface  $cameraSurface")
        LogUtil.logErrorDefaultTag("build model 1  :${TYMoving.modelName}")

        // For the one model name checked here, an existing TYSurfaceViewVoid and TYRtcControl are
        // reused, and the view gets a holder callback that only logs surface validity. Every other
        // model gets a new TYSurfaceViewOneOp and a new TYRtcControl.
        if (TYMoving.modelName == "Pixel 34") {
            LogUtil.logErrorDefaultTag("build model  2 :${TYMoving.modelName}")

            if (surfaceView == null) {
                surfaceView = TYSurfaceViewVoid(context)
                videoSurface = surfaceView!!.holder.surface
                surfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        LogUtil.e(
                            tag,
                            " Surface isValid surfaceCreated " + holder.surface.isValid + "    "
                        )
                        Log.v("TYAndroidVideoDecoder", " Surface isValid surfaceCreated " + holder.surface.isValid + " ")
                    }

                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                        LogUtil.e(
                            tag,
                            " Surface isValid surfaceChanged " + holder.surface.isValid + "    "
                        )
                        Log.v("TYAndroidVideoDecoder", " Surface isValid surfaceChanged " + holder.surface.isValid + "   ")
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        LogUtil.e(
                            tag,
                            " Surface isValid surfaceDestroyed " + holder.surface.isValid + "    "
                        )
                        Log.v("TYAndroidVideoDecoder", " Surface isValid surfaceDestroyed " + holder.surface.isValid + "    ")
                    }
                })
            }

            LogUtil.e(tag, " Surface isValid " + videoSurface?.isValid + "    ")
        } else {
            LogUtil.logErrorDefaultTag("build model  3 :${TYMoving.modelName}")
            surfaceView = TYSurfaceViewOneOp(context)
            videoSurface = surfaceView!!.holder.surface
            LogUtil.e(tag, " Surface isValid " + videoSurface?.isValid + "    ")
        }

        surfaceView?.isClickable = true
        surfaceView?.setFirstFrame(false)
        setupSurfaceLayout()
        rtcDataStorageData = RtcDataStorageData(context!!)
        // Stored RTC data is submitted before the new session starts collecting.
        rtcDataStorageData?.forceSubmissionOfData()
        surfaceView?.init(juZhen?.eglBaseContext ?: EglBase.create().eglBaseContext)
        RS = StatePaaS()
        // When StatePaaS reports ready, key events stored by setKeyEvents are sent through the
        // lifecycle observer, so a button pressed before the stream was ready still reaches it.
        RS?.setHidyReadyListener(object : StatePaaS.HidyReadyListener {
            override fun onReady() {
                LogUtil.e(tag, "respondToInsertHandles hidyReadyMessages")
                rCodeEvent?.let {
                    onKeyUp2(rCode, it) // 提前把事件发送出去
                    LogUtil.e(tag, " respondToInsertHandles  提前事件已发送完成  rP1Event " + rCodeEvent?.deviceId)
                }
                rCodeEvent2?.let {
                    onKeyUp2(rCode2, it) // 提前把事件发送出去
                    LogUtil.e(tag, " respondToInsertHandles P2 提前事件已发送完成   rP2Event " + rCodeEvent2?.deviceId + " ")
                }
            }
        })
        surfaceView?.let { view ->
            epicPaaS?.setScreenVideoView(view, RS!!, movingGameView!!)
        }
        movingGameView?.let {
            surfaceView?.setInputMode(it.mCurrentInputMode)
        }
        // When no EpicPaaS came from the builder, the safe calls to initialize and
        // setScreenVideoView above did nothing; the instance created here is only passed to the
        // new TYRtcControl and to setRtcControl.
        if (epicPaaS == null) epicPaaS = EpicPaaS(ioScope, dispatcher)
        // Any existing peer connection is reset before the control object is reused or replaced.
        rtcControl?.resetPeerConnection()
        val rtcControlTemp = rtcControl
        // Reuse keeps the old TYRtcControl but attaches it to the new EGL context, the new
        // StatePaaS and the new video surface.
        if (TYMoving.modelName == "Pixel 34" && rtcControlTemp != null) {
            rtcControlTemp.setEglAndState(juZhen ?: EglBase.create(), RS ?: StatePaaS())
            epicPaaS?.attachState(juZhen ?: EglBase.create(), RS ?: StatePaaS())
            rtcControl?.setVideoSurface(videoSurface)
        } else {
            val application = context?.applicationContext ?: TYMoving.movingConfig2?.mApplication?.applicationContext!!
            rtcControl = TYRtcControl(application, juZhen ?: EglBase.create(), this, MainScope(),
                RS ?: StatePaaS(), epicPaaS ?: EpicPaaS(ioScope, dispatcher))
        }

        try {
            // Peer-connection setup runs on the main thread in this order: flags and observer,
            // factory with both surfaces, constraints, configuration from the start bean when
            // there is one, the peer connection itself, and then the renderer binding. Only after
            // that is the control handed to EpicPaaS and the watchdog started to wait for the
            // server offer.
            ioScope.launch(Dispatchers.Main) {
                val control = rtcControl
                control?.setConnected(isMicrophone)
                control?.setRenderAudioFlag(camera)
                control?.setRtcObserverField(this@GlamorganRtcControl)
                Log.e(tag, "iceConnectionState " + iceConnectionState + "   ")
                control?.createPeerConnectionFactory2(videoSurface, cameraSurface)
                LogUtil.e(tag, " Surface isValid " + videoSurface?.isValid + "    ")

                control?.initMediaConstraints()
                if (doStartGameBean != null) {
                    control?.createRtcConfiguration(doStartGameBean)
                }
                control?.createPeerConnection()
                rtcDataStorageData?.let { storageData ->
                    Log.e(tag, " dataMonitoring .....  rtcDataStorageData  ")
                    control?.saveRtcData(storageData)
                    surfaceView?.let { view ->
                        storageData.setRenderer(view, epicPaaS, 1f)
                    }
                }
                epicPaaS?.setRtcControl(rtcControl!!)
                LogUtil.logInfo(tag, "waiting for remote offer")
                // If offer() has not cancelled it within 5 s, the watchdog forces a reconnect.
                resetDelayTask()
            }

            // USB controller handling is set up on the IO dispatcher and does not wait for the
            // peer connection.
            ioScope.launch(Dispatchers.IO) {
                if (usbConfig == null) {
                    usbConfig = UsbConfig()
                }
                usbConfig?.confirmHandleType { }
            }
        } catch (e: Exception) {
        }
    }

    override fun setRemoteAnswer(remoteAnswer: SessionDescription) {
        // Only SessionDescription.Type.OFFER maps to "offer"; ANSWER, PRANSWER and ROLLBACK are
        // all sent as "answer". send is false when there is no dispatcher, and !! throws when the
        // encoder instance is null.
        val answerType = if (remoteAnswer.type == SessionDescription.Type.OFFER) "offer" else "answer"
        val answerSdp = remoteAnswer.description
        val array = MessagePackeEncodeServicesUtils.getInstance()?.sendRelayAndGlNegotiate(answerType, answerSdp)
        val send = messageDispatcher?.sendData(OkioCompat.toByteString(array!!)) ?: false
        LogUtil.logDebug(tag, " 发送 sendGlNegotiate 消息体  send $send   消息id = ${MessageScripAction.lastId}")
    }

    /**
     * Replaces any surface view in the stream container with the current one on the main thread. A
     * TYSurfaceViewVoid is added with or without stored params, but a TYSurfaceViewOneOp is added
     * only when setupSurfaceLayout stored params in full-screen mode.
     */
    fun loadData() {
        ioScope.launch(Dispatchers.Main) {
            try {
                rtcLayout?.let { layout ->
                    for (i in layout.childCount - 1 downTo 0) {
                        val child = layout.getChildAt(i)
                        if (child is TYSurfaceViewVoid || child is TYSurfaceViewOneOp) {
                            layout.removeViewAt(i)
                        }
                    }

                    var surfaceViewVoid: TYSurfaceViewVoid? = null
                    var surfaceViewOneOp: TYSurfaceViewOneOp? = null
                    if (surfaceView is TYSurfaceViewVoid) {
                        surfaceViewVoid = surfaceView as TYSurfaceViewVoid
                    } else if (surfaceView is TYSurfaceViewOneOp) {
                        surfaceViewOneOp = surfaceView as TYSurfaceViewOneOp
                    }
                    if (surfaceViewVoid != null) {
                        if (layoutParams != null) {
                            layout.addView(surfaceViewVoid, layoutParams)
                        } else {
                            layout.addView(surfaceViewVoid)
                        }
                    } else {
                        if (layoutParams != null && surfaceViewOneOp != null) {
                            layout.addView(surfaceViewOneOp, layoutParams)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            Log.d("ChildCount", "当前 rtcLayout 中子 View 数量: ${rtcLayout?.childCount ?: 0}")
            rtcLayout?.requestLayout()
        }
    }

    override fun setRemoteOffer(remoteOffer: SessionDescription) {
        // Same type mapping as setRemoteAnswer, sent with the glReply message instead.
        val offerType = if (remoteOffer.type == SessionDescription.Type.OFFER) "offer" else "answer"
        val offerSdp = remoteOffer.description
        // Builds the reply features: "tyrtc", or "tyrtc/unch" when the server offered unch.
        // offer() splits the server's descriptor on "/" in the same way.
        val features = mutableListOf("tyrtc").apply {
            if (unch) add("unch")
        }.joinToString("/")
        val gdp = GlamorganSessionDescriptor(1, "android/unknown", features)
        val array = MessagePackeEncodeServicesUtils.getInstance()?.sendRelayAndGlReply(offerType, offerSdp, Json.encodeToString(gdp))
        messageDispatcher?.sendData(OkioCompat.toByteString(array!!))
        LogUtil.logDebug(tag, " 发送 relayAndGlReplyMessage 消息体 ")
    }

    /**
     * Shares its monitor with glNegotiateResult because both are synchronized on this instance.
     */
    @Synchronized
    fun recheckConnection() {
        LogUtil.e(tag, " 重新走一遍鉴权 iceConnectionState " + iceConnectionState + " ")
        // Any state other than CONNECTED, including null before the first ICE event, resets the
        // first-frame flag and triggers onRtcAudioStart, the same callback that the poll and the
        // reconnecting close path use.
        if (iceConnectionState != PeerConnection.IceConnectionState.CONNECTED) {
            surfaceView?.setFirstFrame(false)
            listener?.onRtcAudioStart()
        }
    }

    fun reconnectAndClose() {
        rtcControl?.reconnectAndClose()
    }

    /**
     * The stream is kept, and its video and audio tracks are forwarded separately, so a stream
     * with both kinds reaches both EpicPaaS handlers. Empty track lists are skipped.
     */
    override fun onAddStream(remoteStream: MediaStream?) {
        LogUtil.e(tag, "EpicPaaS   onAddStream size : " + remoteStream?.videoTracks?.size)
        video_stream = remoteStream
        if (remoteStream?.videoTracks != null && (remoteStream.videoTracks?.size ?: 0) > 0) {
            epicPaaS?.onScreenVideoStream(remoteStream)
            for (track in remoteStream.videoTracks) {
                LogUtil.e(tag, "EpicPaaS devices " + track.id() + " ")
            }
        }

        if (remoteStream?.audioTracks != null && (remoteStream.audioTracks?.size ?: 0) > 0) {
            epicPaaS?.onScreenAudioStream(remoteStream)
        }
    }

    /**
     * A repeated label replaces the earlier channel. With unch, readiness needs "mux", "unordered"
     * and "unreliable". Example: "mux" then "unordered" only log "waiting", and "unreliable"
     * triggers onDataChannelReady with all three. Without unch, every call made after "mux" is
     * present fires onDataChannelReady with mux alone. onRtcFrameStart fires for every channel,
     * ready or not.
     */
    override fun onDataChannel(dataChannel: DataChannel?) {
        if (dataChannel == null) {
            return
        }
        val label = dataChannel.label()
        dataChannels[label] = dataChannel
        if (unch) {
            if (dataChannels.containsKey("mux") && dataChannels.containsKey("unordered") && dataChannels.containsKey("unreliable")) {
                LogUtil.logDebug(tag, "server is unch enabled, 3 datachannels are ready")
                rtcControl!!.onDataChannelReady(
                    dataChannels["mux"]!!,
                    dataChannels["unordered"]!!,
                    dataChannels["unreliable"]!!
                )
            } else {
                LogUtil.logDebug(tag, "server is unch enabled, still waiting for datachannels")
            }
        } else {
            if (dataChannels.containsKey("mux")) {
                LogUtil.logDebug(tag, "mux datachannel ready")
                rtcControl!!.onDataChannelReady(dataChannels["mux"]!!, null, null)
            }
        }
        listener?.onRtcFrameStart()
    }

    override fun onIceCandidate(iceCandidate: IceCandidate?) {
        LogUtil.e(tag, " onIceCandidate " + epic?.reconnectControl?.isResendAuth)
        // During a resend of authentication the candidate is sent at once on the calling thread,
        // without retry.
        if (epic?.reconnectControl?.isResendAuth == true) {
            sendIceCandidate(iceCandidate!!)
            return
        }
        // Otherwise it is sent on IO with up to 3 attempts 2 s apart. Only an exception counts as
        // a failure; a dispatcher that returns false ends the loop after the first attempt.
        val maxAttempts = 3
        val retryInterval = 2000L
        var attempt = 0
        ioScope.launch(Dispatchers.IO) {
            while (attempt < maxAttempts) {
                attempt++
                try {
                    sendIceCandidate(iceCandidate!!)
                    break
                } catch (e: Exception) {
                    delay(retryInterval)
                }
            }
        }
    }

    /**
     * Only DISCONNECTED, CONNECTED and CLOSED are handled here. Other states, FAILED included, are
     * only stored, where the running poll may count them.
     */
    override fun onIceConnectionChange(iceState: PeerConnection.IceConnectionState?) {
        iceConnectionState = iceState
        if (iceState == PeerConnection.IceConnectionState.DISCONNECTED) {
            LogUtil.logDebug(tag, "onIceConnectionChange -- 异常状态 $iceState")
            // Starts the once-a-second poll; the call does nothing while a poll is already active.
            delayedSending()
            surfaceView?.setFirstFrame(false)
            TYMoving.setActionMoving2(false)
        } else if (iceState == PeerConnection.IceConnectionState.CONNECTED) {
            TYMoving.setActionMoving2(true)
            LogUtil.logDebug(tag, "onIceConnectionChange -- 连接了 retries $retries")
            movingGameView?.displayGrayscaleImage(8)  // 正常 渲染
            // A successful connection clears the failure count and the reconnecting flag, so a
            // later drop starts counting from zero.
            retries = 0
            listener?.onRtcVideoStart()
            reconnecting = false
        } else if (iceState == PeerConnection.IceConnectionState.CLOSED) {
            TYMoving.setActionMoving2(false)
            surfaceView?.setFirstFrame(false)
            // retries is cleared here, but if the poll is still running it sees CLOSED and raises
            // retries past maxFailures, which ends it.
            retries = 0
            if (reconnecting) {
                listener?.onRtcAudioStart()
                reconnecting = false
            } else { // 代表正常关闭
                LogUtil.logDebug(tag, "正常关闭")
                listener?.onRtcAudioEnd()
            }
        }
    }

    override fun onRemoveStream(remoteStream: MediaStream?) {
        LogUtil.e(tag, "EpicPaaS  onRemoveStream size : " + remoteStream?.videoTracks?.size)
        if (remoteStream?.videoTracks != null && (remoteStream.videoTracks?.size ?: 0) > 0) {
            epicPaaS?.onScreenVideoStreamRemove(remoteStream)
        }
        if (remoteStream?.audioTracks != null && (remoteStream.audioTracks?.size ?: 0) > 0) {
            epicPaaS?.onScreenAudioStreamRemove(remoteStream)
        }
    }

    /**
     * Handles the server offer. segments[2] is URL-safe Base64 of a JSON object whose "sdp" value
     * is the offer, and getValue throws when that key is missing. The optional segments[3] is a
     * session descriptor whose "/"-separated characteristics set unch.
     */
    fun offer(consumer: MessageConsumer) {
        // The watchdog is cancelled first: once an offer has arrived, the forced reconnect must
        // not fire.
        resetJob?.cancel() // 取消旧任务
        LogUtil.logDebug(tag, "客户端 我开始发送offer  ")
        val json = Base64.decode(consumer.segments?.getOrNull(2), Base64.URL_SAFE)
        // 解析为JSON对象 提取键名为 "sdp" 对应的值
        val offerSdp = Json.decodeFromString<JsonObject>(String(json)).getValue("sdp").jsonPrimitive.content
        LogUtil.logDebug(tag, "got offer from server, sdp---")
        val gdpString = consumer.segments?.getOrNull(3)
        unch = if (gdpString != null) {
            LogUtil.logDebug(tag, "got GDP from server, gdp==== ")
            val gdp = Json.decodeFromString<GlamorganSessionDescriptor>(gdpString)
            val features = gdp.characteristics.split("/") // 按 "/" 分割为列表
            features.contains("unch")
        } else {
            false
        }
        // The first attempt is limited to 2 s, and a timeout starts one unlimited retry. Other
        // exceptions go to sdpFailure, which logs them. withTimeout can only cut short
        // TYRtcControl.offer at a suspension point.
        ioScope.launch(sdpFailure) {
            try {
                withTimeout(timeoutMillis) {
                    rtcControl?.offer(offerSdp)
                }
            } catch (e: TimeoutCancellationException) {
                LogUtil.e(tag, "发送sdp链路超时 重新发送")
                ioScope.launch(sdpFailure) { rtcControl?.offer(offerSdp) }
            }
        }
    }

    /**
     * Stored key events are dropped so that a later ready signal replays nothing, and the renew
     * timer is stopped. Callers of reconnectRtc should note that renewTokenLoop is null
     * afterwards.
     */
    fun release() {
        epic = null
        rCodeEvent = null
        rCodeEvent2 = null
        surfaceView?.observerLifeCycle?.onDestroy()
        rtcDataStorageData?.release()
        renewTokenLoop?.stopTimer() // 停止计时器
        renewTokenLoop = null
        rtcDataStorageData = null
        layoutParams = null
    }

    fun pause() {
        surfaceView?.observerLifeCycle?.onPause()
        // Audio is muted on pause only when the config says the app does not manage audio focus
        // itself; with no config, the mute state is left alone. The decoder pause flag is set
        // through TYAndroidVideoDecoder, not on this instance.
        if (TYMoving.movingConfig2?.activeUserAudioFocus == false) rtcControl?.setAudioMute(true)
        surfaceView?.onPause2()
        TYAndroidVideoDecoder.setPaused(true)
    }

    fun resume() {
        surfaceView?.observerLifeCycle?.onResume()
        // The frame rate is restored from the default config value on resume.
        surfaceView?.setFpsReduction(MovingGameDefaultConfig.frameRate.toFloat())
        if (TYMoving.movingConfig2?.activeUserAudioFocus == false) rtcControl?.setAudioMute(false)
        TYAndroidVideoDecoder.setPaused(false)
    }

    /**
     * Resets EpicPaaS and clears the start bean, so a later reconnectRtc builds the peer
     * connection with no configuration from the bean.
     */
    fun resetSession() {
        epicPaaS?.reset()
        configGM = null
        retries = 0
        sendAttempts = maxFailures
    }

    /**
     * Rebuilds the view side and the peer connection on the main thread, reusing the existing EGL
     * context and TYRtcControl. Unlike init it does not create a new factory. It does nothing once
     * epicPaaS or juZhen is null (after destroy), and it expects context, renewTokenLoop and
     * listener to be still set.
     */
    fun reconnectRtc() {
        ioScope.launch(Dispatchers.Main) {
            if (epicPaaS != null && juZhen != null) {
                epicPaaS?.initialize(juZhen!!, context!!, renewTokenLoop!!, listener!!)
                RS = StatePaaS()
                val modelName = TYMoving.modelName
                if (modelName == "Pixel 34") {
                    LogUtil.logErrorDefaultTag("build model:$modelName")
                    surfaceView = TYSurfaceViewVoid(context)
                    videoSurface = surfaceView!!.holder.surface
                } else {
                    surfaceView = TYSurfaceViewOneOp(context)
                    videoSurface = surfaceView!!.holder.surface
                }
                setupSurfaceLayout()
                juZhen?.eglBaseContext?.let { surfaceView?.init(it) }
                surfaceView?.let { view ->
                    RS?.let { state ->
                        movingGameView?.let {
                            epicPaaS?.setScreenVideoView(view, state, it)
                        }
                    }
                }
                rtcControl?.let {
                    juZhen?.let { juZhen ->
                        RS?.let { RS ->
                            it.setEglAndState(juZhen, RS)
                        }
                    }
                    it.initMediaConstraints()
                    configGM?.let { gm ->
                        it.createRtcConfiguration(gm)
                    }
                    it.createPeerConnection()
                    surfaceView?.let { view ->
                        rtcDataStorageData?.setRenderer(view, epicPaaS, 1f)
                    }
                }
            }
        }
    }

    /**
     * Watchdog: after 5 s it checks under lock that it has not been cancelled, then interrupts the
     * reconnect control, sets it to STATE_NOT_RECONNECT and calls epic.reconnect() on ioScope. A
     * new call cancels the previous watchdog, so only the newest one can fire.
     */
    private fun resetDelayTask() {
        resetJob?.cancel() // 取消旧任务
        resetJob = GlobalScope.launch {
            delay(5000L)
            synchronized(lock) {
                val job = resetJob
                if (job != null && !job.isCancelled) {
                    LogUtil.e(tag, " 进入强制刷新流程")
                    ioScope.launch {
                        epic?.reconnectControl?.interrupt()
                        epic?.reconnectControl?.setReconnectionState(ReconnectControl.STATE_NOT_RECONNECT)
                        epic?.reconnect()
                    }
                }
            }
        }
    }

    /**
     * Stores the key event to replay once StatePaaS is ready, together with a copy for the second
     * device when both ids are set. Example: ids 5 and 7 and an event from device 5 give a copy
     * for device 7; an event from any other device gives a copy for device 5. When either id is
     * -1, rCodeEvent2 keeps its previous value. A null event is copied with zero fields.
     */
    fun setKeyEvents(code: Int, event: KeyEvent?, deviceIdNew: Int, deviceIdLast: Int) {
        rCode = code
        rCodeEvent = event
        deviceId1 = deviceIdNew
        deviceId2 = deviceIdLast
        if (deviceIdNew != -1 && deviceIdLast != -1) {
            // 按键来自 deviceIdNew 时复制给 deviceIdLast，否则复制给 deviceIdNew
            if ((event?.deviceId ?: 0) == deviceIdNew) {
                rCodeEvent2 = KeyEvent(
                    event?.downTime ?: 0L, event?.eventTime ?: 0L, event?.action ?: 0, code,
                    event?.repeatCount ?: 0, event?.metaState ?: 0, deviceIdLast,
                    event?.scanCode ?: 0, event?.flags ?: 0
                )
            } else {
                rCodeEvent2 = KeyEvent(
                    event?.downTime ?: 0L, event?.eventTime ?: 0L, event?.action ?: 0, code,
                    event?.repeatCount ?: 0, event?.metaState ?: 0, deviceIdNew,
                    event?.scanCode ?: 0, event?.flags ?: 0
                )
            }
        }
    }

    /**
     * Compares cameras by id and returns when the requested one is already active. USB is reached
     * only from a phone camera, so from NOT_ENABLED nothing happens. Front passes "1" and rear
     * passes "0", through switchCameraFromUsb when leaving USB. realCamera changes only when
     * rtcControl exists.
     */
    @Throws(InterruptedException::class)
    fun switchCamera(cameraState: CameraState) {
        LogUtil.e(tag, "isCamera ---  " + camera)
        rtcControl?.let {
            realCamera = it.cameraState
        }
        LogUtil.e(tag, "realCamera ---  " + realCamera)
        LogUtil.e(tag, "cameraState ---  " + cameraState)
        // 获取当前摄像头状态并进行比较
        if (realCamera.id == cameraState.id) {
            LogUtil.e(tag, " realCamera == cameraState ")
            return    // 如果摄像头状态相同，直接返回
        }
        when (cameraState) {
            CameraState.USB_CAMERA -> {
                if (realCamera == CameraState.PHONE_PRE_CAMERA || realCamera == CameraState.PHONE_REAR_CAMERA) {
                    rtcControl?.let {
                        LogUtil.e(tag, " cameraSwitchUSB --- ")
                        it.switchToUsbCamera()
                        realCamera = CameraState.USB_CAMERA
                    }
                }
            }

            CameraState.PHONE_PRE_CAMERA -> {
                if (realCamera != CameraState.USB_CAMERA) {
                    rtcControl?.let {
                        it.switchPhoneCamera("1")
                        realCamera = CameraState.PHONE_PRE_CAMERA
                    }
                } else {
                    rtcControl?.let {
                        LogUtil.e(tag, " cameraSwitchUSB --- ")
                        it.switchCameraFromUsb("1")
                        realCamera = CameraState.PHONE_PRE_CAMERA
                    }
                }
            }

            CameraState.PHONE_REAR_CAMERA -> {
                if (realCamera != CameraState.USB_CAMERA) {
                    rtcControl?.let {
                        it.switchPhoneCamera("0")
                        realCamera = CameraState.PHONE_REAR_CAMERA
                    }
                } else {
                    rtcControl?.let {
                        LogUtil.e(tag, " cameraSwitchUSB --- ")
                        it.switchCameraFromUsb("0")
                        realCamera = CameraState.PHONE_REAR_CAMERA
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * -1 is treated as "no session", and nothing is sent.
     */
    fun sendStopGame(gameSessionToken: Long) {
        if (gameSessionToken != -1L) {
            val array = MessagePackeEncodeServicesUtils.getInstance()?.sendGameStopMessage(gameSessionToken)
            messageDispatcher?.sendData(OkioCompat.toByteString(array!!))
            LogUtil.logDebug(tag, " 发送 sendStopGame 消息体 ")
        }
    }

    /**
     * An empty token sends nothing. A send that returns false starts retryMessage in a coroutine
     * of its own; a null result (no dispatcher) starts no retry.
     */
    fun sendRenewGame(renewToken: String, gameSessionToken: Long) {
        if (renewToken.isNotEmpty()) {
            var relayAndGlReplyMessage =
                MessagePackeEncodeServicesUtils.getInstance()?.sendRenewGameMessage(
                    gameSessionToken, renewToken
                )
            val send = messageDispatcher?.sendData(OkioCompat.toByteString(relayAndGlReplyMessage!!))
            LogUtil.logDebug(tag, " 发送 sendRenewGame 消息体 send $send")
            if (send == false) {
                ioScope.launch {
                    // 只取消本次重试协程，不影响共享的 ioScope
                    retryMessage(OkioCompat.toByteString(relayAndGlReplyMessage!!), this)
                }
            }
        }
    }

    /**
     * Tries up to maxRetries times, waiting retryDelay after each failure. On success it cancels
     * the given scope, which is the launching coroutine's own scope, so the shared ioScope keeps
     * running.
     */
    suspend fun retryMessage(data: ByteString, scope: CoroutineScope) {
        sendAttempts = 0
        while (sendAttempts < maxRetries) {
            if (messageDispatcher?.sendData(data) == true) {
                LogUtil.e(tag, "协程发送成功")
                scope.cancel()
                break
            }
            LogUtil.e(tag, "协程发送失败  重试次数${++sendAttempts}")
            delay(retryDelay)
        }
        // Reached with sendAttempts equal to maxRetries only when all 10 attempts failed.
        if (sendAttempts == maxRetries) {
            LogUtil.e(tag, "五次还是失败了")
        }
    }

    // 失败后按指数退避重试，最后一次不再捕获异常
    suspend fun <R> retryIO(
        times: Int = 3,
        initialDelay: Long = 100,
        maxDelay: Long = 1000,
        factor: Double = 2.0,
        block: suspend () -> R
    ): R {
        // Example with the defaults: attempt 1 fails and waits 100 ms, attempt 2 fails and waits
        // 200 ms, and attempt 3 lets its exception propagate. With times = 5 the waits are 100,
        // 200, 400 and 800 ms, each capped at maxDelay. With times ≤ 1 the block runs once.
        var currentDelay = initialDelay
        repeat(times - 1) {
            try {
                return block()
            } catch (e: Exception) {
                LogUtil.e(tag, "操作失败，准备重试")
            }
            delay(currentDelay)
            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
        }
        return block()
    }

    /**
     * Teardown order: the poll and EpicPaaS come first, then the watchdog and the reconnecting
     * flag, then closeRtc, whose work runs later on the main thread, then the peer connection and
     * its observer, and finally the view, the dispatcher and the references.
     */
    fun destroy() {
        cancelDelayedSending()
        val paaS = epicPaaS
        paaS?.reset()
        paaS?.onDestroy()
        resetJob?.cancel() // 取消旧任务
        reconnecting = false
        closeRtc()
        rtcControl?.destroy3()
        rtcControl?.clearObserver()
        rtcLayout?.removeView(surfaceView)
        surfaceView?.release()
        rtcControl = null
        surfaceView = null
        epicPaaS = null
        rtcLayout = null
        usbConfig = null
        movingGameView = null
        juZhen = null
        messageDispatcher?.release()
        messageDispatcher = null
        listener = null
        juZhen = null
        rtcControl = null
    }

    /**
     * Job and scope of the delayedSending poll; cancelDelayedSending stops it.
     */
    private var checkJob: Job? = null
    private val checkScope = CoroutineScope(Dispatchers.IO)

    fun cancelDelayedSending() {
        checkJob?.cancel()  // 取消之前的协程
        checkJob = null
        retries = 0 // 重置次数
    }

    fun delayedSending() {
        // Only one poll runs at a time; a second DISCONNECTED event during a poll is ignored.
        if (checkJob != null && checkJob?.isActive == true) return  // 已启动则直接返回
        checkJob = checkScope.launch {
            // Polls once a second until retries reaches maxFailures (4). If DISCONNECTED persists,
            // the grayscale image is shown on the passes with retries 0, 1, 2 and 3. The fourth
            // pass also asks for the room to be re-established, and the loop ends after about four
            // seconds. CONNECTED resets retries to 0 and CLOSED jumps it to 11, so the loop ends at once. States
            // not listed leave retries unchanged and keep the poll running.
            while (isActive && retries < maxFailures) {
                LogUtil.logDebug(tag, "onIceConnectionChange -- 重新检查 $iceConnectionState  $retries")
                if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    if (retries >= 3) {
                        surfaceView?.setFirstFrame(false)
                        listener?.onRtcAudioStart()
                    }
                    movingGameView?.displayGrayscaleImage(0)
                    retries = retries + 1 // 调用次数增加
                } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                    retries = retries + 1 // 调用次数增加
                } else if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                    retries = 0
                    listener?.onRtcReconnecting()
                    setReconnecting(false)
                    break
                } else if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED) {
                    retries = maxFailures + 7
                    surfaceView?.setFirstFrame(false)
                }
                delay(delayMillis)
            }
        }
    }

    /**
     * Runs on the main thread. It detaches the video view, marks the close as a reconnect, resets
     * the ready state and cancels the watchdog before it stops and closes the peer connection.
     */
    fun closeRtc() {
        ioScope.launch(Dispatchers.Main) {
            epicPaaS?.updateLoadingLayoutSize()
            surfaceView?.let {
                epicPaaS?.deleteScreenVideoView(it)
            }
            setReconnecting(true)
            RS?.reset()
            resetJob?.cancel() // 取消旧任务
            val control = rtcControl
            control?.stopRtc()
            control?.closePeerConnection()
        }
    }

    /**
     * Handles a server renegotiation: segments[2] is URL-safe Base64 of JSON with "sdp" and
     * "type". A missing segment returns early. Decoding and parsing errors are caught and dropped,
     * while errors from setting the description go to sdpFailure on IO.
     */
    @Synchronized
    fun glNegotiateResult(consumer: MessageConsumer) {
        try {
            val data = consumer.segments?.getOrNull(2) ?: return
            val json = Base64.decode(data, Base64.URL_SAFE)
            val sdpString = String(json)
            val jObject = Json.decodeFromString<JsonObject>(sdpString)
            val sdp = jObject.getValue("sdp").jsonPrimitive.content
            val type = jObject.getValue("type").jsonPrimitive.content
            LogUtil.logDebug(tag, " glNegotiate got offer from server, jObject = $jObject")
            rtcControl?.let { control ->
                ioScope.launch(Dispatchers.IO + sdpFailure) {
                    control.setRemoteDescriptionFromNegotiate(sdp, type)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The encoder's !! and any exception from sending reach the caller, and onIceCandidate's retry
     * loop depends on that.
     */
    internal fun sendIceCandidate(iceCandidate: IceCandidate) {
        val array = MessagePackeEncodeServicesUtils.getInstance()?.sendRelayAndGlCandidate(iceCandidate)
        messageDispatcher?.sendData(OkioCompat.toByteString(array!!))
    }

    /**
     * 构造器实现
     */
    class Builder<T> {
        var dispatcher: MessageDispatcher? = null
            private set
        var epicContext: EpicPaaS? = null
            private set
        var listener: ObservableRtcToGlamorganListener? = null
            private set
        var context: Context? = null
            private set
        var epic: Epic? = null
            private set

        fun build(): GlamorganRtcControl<T>? = if (dispatcher != null && context != null && epic != null && listener != null) {
            GlamorganRtcControl(this)
        } else null

        fun setEpic(epic: Epic): Builder<T> = apply {
            this.epic = epic
        }

        fun setEpicContext(epicContext: EpicPaaS): Builder<T> = apply {
            this.epicContext = epicContext
        }

        fun setContext(context: Context?): Builder<T> = apply {
            this.context = context
        }

        fun setDispatcher(dispatcher: MessageDispatcher?): Builder<T> = apply {
            this.dispatcher = dispatcher
        }

        fun setListener(listener: ObservableRtcToGlamorganListener?): Builder<T> = apply {
            this.listener = listener
        }
    }

    // The names GlamorganControl calls
    fun handleOffer(consumer: MessageConsumer) = offer(consumer)

    fun noOp() = prepare()

    fun sendStateData(data: String) = startStateData(data)

    fun sendStateEvent(data: String) = sendStateSettlement(data)

    /**
     * The stored bean is what reconnectRtc uses to rebuild the RTC configuration.
     */
    fun setStartGameBean(bean: DoStartGameBean?) {
        configGM = bean
    }

    fun recheckIceState() = recheckConnection()

    fun stopRtcStream() = closeRtc()

    fun notifyLifeCycle() = onStart()

    /** Drops the game view the session renders into. */
    fun reset() {
        movingGameView = null
    }

    fun pauseRtc2() = pause()

    fun resumeRtc() = resume()

    /**
     * Null before init and after release.
     */
    val dataStorage: RtcDataStorageData? get() = rtcDataStorageData

    fun handleRenewGameResponse(consumer: MessageConsumer) = handleRenewGame(consumer)

    fun sendRtcPayload(payload: String) = sendPayload(payload)

    fun sendPayloadSecondary(payload: String) = sendUnorderedPayload(payload)

    fun sendRtcPayloadExtra(payload: String) = sendUnreliablePayload(payload)

    /** Turns the local audio and video tracks on or off. */
    fun setRtcEnabled(enabled: Boolean) {
        rtcControl?.setAudioEnabled(enabled)
        rtcControl?.setVideoEnabled(enabled)
    }

    fun setScaleFactor(percentage: Double) = setVolume(percentage)

    fun getRtcDevices(): List<Any?> = getAudioDevices()

    fun handleForceStop(bean: ForceStopBean) = forceStop(bean)

    /**
     * A one-element list with the current state bean, or an empty list when there is no control or
     * no state.
     */
    fun getDataList(): List<Any?> = listOfNotNull(rtcControl?.stateBean)

    fun forwardMessage(consumer: MessageConsumer) = handleRtcMessage(consumer)

    fun handleGlNegotiate(consumer: MessageConsumer) = glNegotiateResult(consumer)

    /**
     * The interface's start and pause map to the lifecycle resume and pause, not to connection
     * setup.
     */
    override fun startRtc() = resume()

    override fun pauseRtc() = pause()
}
