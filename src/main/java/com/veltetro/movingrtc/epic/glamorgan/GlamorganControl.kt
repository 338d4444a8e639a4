/*
 * Coordinates one streaming game session between a message dispatcher, a service-side controller
 * and an RTC controller, and reports each step to an ObservableGlamorganToEpicListener as a
 * private code plus an optional payload. Incoming messages arrive through onConsumerReady, which
 * stores the consumer under a fair lock; dispatchMessage then routes it by messageSource to one
 * handler per message kind. Handlers drive the service controller (start, stop, ping, relay) and
 * the RTC controller (offer, candidate, negotiate, force stop). Callbacks from both controllers
 * come back through anonymous listeners that either forward a success code or wrap the data in an
 * ErrorResponse and send it through onError. startGame stores the config and view and makes sure
 * the coroutine scope is live, reset clears per-session state, and destroy releases everything on
 * a background coroutine.
 */
package com.veltetro.movingrtc.epic.glamorgan

import android.content.Context
import android.util.Log
import android.view.KeyEvent

import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.bean.DoStartGameBean
import com.veltetro.movingrtc.bean.ErrorResponse
import com.veltetro.movingrtc.bean.ForceStopBean
import com.veltetro.movingrtc.bean.GetDatacenterListBean
import com.veltetro.movingrtc.bean.RtcStateBean
import com.veltetro.movingrtc.bean.TYConfig
import com.veltetro.movingrtc.bean.WebSocketRequestConfig
import com.veltetro.movingrtc.constants.glamorgan.GlamorganToEpicPrivateCode
import com.veltetro.movingrtc.epic.Epic
import com.veltetro.movingrtc.epic.EpicPaaS
import com.veltetro.movingrtc.interfaces.dispatcher.IProducerMessage
import com.veltetro.movingrtc.interfaces.glamorgan.ObservableGlamorganToEpicListener
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.ObservableRtcToGlamorganListener
import com.veltetro.movingrtc.interfaces.glamorgan.service.ObservableServiceToGlamorganListener
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.socket.dispatcher.MessageDispatcher
import com.veltetro.movingrtc.socket.websocket.config.WssMessageFunctionName
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.TimeUtils
import com.veltetro.movingrtc.view.TYMovingGameView

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.webrtc.PeerConnection

/**
 * T only types the IProducerMessage interface and the nested control builders; instances are
 * obtained through Builder.build, since the constructor is private.
 */
class GlamorganControl<T> private constructor(builder: Builder<T>): IProducerMessage<T> {
    /**
     * Parsed start-game payload for the current session: set by onDoStartGame, read by
     * onStartedResult's coroutine and by onStopResult, and cleared by reset.
     */
    private var startGameBean: DoStartGameBean? = null
    /**
     * While true, onStopGlRequest skips sending a stop; onStartResult sets it, and reset and
     * destroy clear it.
     */
    private var singleType = false
    private var listener: ObservableGlamorganToEpicListener? = null
    private var epicPaaS: EpicPaaS? = null
    private var webSocketConfig: WebSocketRequestConfig? = null
    private var gameView: TYMovingGameView? = null
    private var sessionId: String? = null
    /**
     * Turn credentials from setTurnService; when present and velocity measurement is on,
     * onDoStartGame builds its bean from these values alone.
     */
    private var turnService: GetDatacenterListBean? = null
    private var epic: Epic? = null
    private val tag by lazy {
        this.javaClass.name
    }

    /**
     * Elapsed realtime of the last parsed start-game message; it stays -1 until onDoStartGame
     * runs.
     */
    private var lastTimestamp: Long = -1
    /**
     * Nullable so destroy can drop it. Every launch here uses scope?.launch, so after destroy
     * nulls it no new work starts until ensureScope creates a fresh scope. After a force-stop
     * cancel, a launch still returns a job, but that job is created already cancelled.
     */
    private var scope: CoroutineScope? = CoroutineScope(Dispatchers.Default)
    /**
     * Most recent message, written under the lock in onConsumerReady. dispatchMessage,
     * onOfferResult and onNegotiateResult read this field rather than a parameter, so they act on
     * whatever was stored last.
     */
    @Volatile
    private var messageConsumer: MessageConsumer = MessageConsumer()

    /**
     * Property initializers run in declaration order, so both controllers are built from the
     * builder before the init block runs; each trailing !! throws if the nested builder returns
     * null.
     */
    private val glamorganServiceControl = GlamorganServiceControl.Builder<T>()
        .setDispatcher(builder.dispatcher).setListener(object : ObservableServiceToGlamorganListener {
            // Service-side failures reuse the error path: tagging the ErrorResponse with
            // relayPrefix makes onError choose relayPrefixError as the private code.
            override fun onServiceMessage(data: String) {
                val errorResponse = ErrorResponse()
                errorResponse.messageScrip_actualMessage = WssMessageFunctionName.relayPrefix
                errorResponse.messageScrip_messageName = WssMessageFunctionName.relayPrefix
                errorResponse.errorInfo = data
                onError(errorResponse)
            }

            // Reported to the listener as a success code, not as an error.
            override fun onServiceClosed() {
                listener?.onGlamorganSuccess(
                    GlamorganToEpicPrivateCode.instance.serviceClosed(),
                    null
                )
            }

        }).build()!!
    /**
     * Builder.build only calls the constructor when epicPaaS and epic are non-null, so the elvis
     * throws are not reached through it.
     */
    private val glamorganRtcControl = GlamorganRtcControl.Builder<T>()
        .setDispatcher(builder.dispatcher).setEpicContext(builder.epicPaaS?: throw NullPointerException())
        .setEpic(builder.epic?: throw NullPointerException()).setContext(builder.context).setListener(createRtcListener()).build()!!

    private var dispatcher: MessageDispatcher? = null
    /**
     * Written in several places (true once RTC init is launched; false on start, stop, broken
     * chain and destroy), but in this class it is read only for logging.
     */
    private val destroyed = AtomicBoolean(false)

    /**
     * Fair lock, so threads waiting in onConsumerReady acquire it in the order they queued and
     * messages are stored and dispatched one at a time.
     */
    private val lock = ReentrantLock(true)

    /**
     * Runs after the field initializers above, so these assignments replace the null defaults; it
     * also registers this instance as a Glamorgan producer with the dispatcher.
     */
    init {
        this.dispatcher = builder.dispatcher
        this.listener = builder.listener
        this.epicPaaS = builder.epicPaaS
        this.epic = builder.epic
        dispatcher?.addGlamorganProducer(this)
        destroyed.set(false)
    }

    /**
     * Hands the stored messageConsumer field to the offer handler, not a message passed in by the
     * caller.
     */
    fun onOfferResult() {
        LogUtil.logDebug(tag," glOfferResult 客户端结果 我收到了 offer 通知rtc ")
        glamorganRtcControl?.handleOffer(messageConsumer)
    }

    fun onReplyResult(messageConsumer: MessageConsumer){
        LogUtil.logDebug(tag," glReplyResult 结果回来了 offer  交换成功  messageConsumer ： $messageConsumer")
        glamorganRtcControl?.noOp()
    }

    /**
     * Forwards the third segment (index 2). When segments is null or has fewer than three entries,
     * the method returns without sending.
     */
    fun onServerFeatureResult(messageConsumer: MessageConsumer) {
        val data = messageConsumer.segments?.getOrNull(2)
        glamorganRtcControl?.sendStateData(data ?: return)
    }

    /**
     * Applies the same index-2 rule as onServerFeatureResult, but delivers the value as a state
     * event.
     */
    fun onServerFeatureStoppingResult(messageConsumer: MessageConsumer){
        val data =  messageConsumer.segments?.getOrNull(2)
        LogUtil.logDebug(tag," glServerFeatureStoppingResult 结果 ${messageConsumer.segments} ，data : $data ")
        glamorganRtcControl?.sendStateEvent(data?: return)
    }
    fun onServerReadyResult(){
        LogUtil.logDebug(tag," glServerReadyResult 未启用 ")
    }

    /**
     * Because singleType is set here, later relay-prefix messages stop triggering sendStop in
     * onStopGlRequest until reset clears the flag.
     */
    fun onStartResult(){
        LogUtil.logDebug(tag," glStartResult 结果回来了 是成功的")
        singleType = true
        glamorganServiceControl.onStart()
        listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.startSucceeded(), null)
    }
    /**
     * Ends the service phase, reports rtcStarted, then initialises RTC on an IO coroutine instead
     * of the caller's thread.
     */
    fun onStartedResult(messageConsumer: MessageConsumer) {
        LogUtil.logDebug(tag," glStartedResult 结果回来了 服务器启动成功 可以进行 信令交换 ")
        Log.e(tag," dataMonitoring .....  TYMoving.isActionMoving ${TYMoving.isActionMoving} ")
        Log.e(tag," dataMonitoring .....  glamorganRtcControl isDestroyed.get() ${destroyed.get()}  ${startGameBean} ")
        glamorganServiceControl.onStop()
        listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcStarted(), null)
        glamorganRtcControl?.let { rtcControl ->
            scope?.launch(Dispatchers.IO) {
                rtcControl.setStartGameBean(startGameBean)
                destroyed.set(true)
                rtcControl.init(startGameBean)
            }
        }
    }

    /**
     * Reached for both the glStop name and "stg". With no stored bean (never parsed, or cleared by
     * reset) it does nothing; otherwise it relaunches the relay game with the same bean.
     */
    fun onStopResult(){
        LogUtil.logDebug(tag," glStopResult 结果回来了 是成功的")
        if (startGameBean != null) {
            glamorganServiceControl.startRelayGame(startGameBean?: return)
        }
    }

    /**
     * Only clears the flag; the RTC stream itself is left to end on its own.
     */
    fun onStopped(){
        LogUtil.logDebug(tag, "send glStopped  等待rtc 断流")
        destroyed.set(false)
    }

    /**
     * Synchronized on this instance, which is a separate monitor from the fair lock used by
     * onConsumerReady.
     */
    @Synchronized
    fun pauseRtc() {
        glamorganRtcControl?.recheckIceState()
    }

    fun resumeRtc() {
        glamorganRtcControl?.stopRtcStream()
    }

    fun stopRtcCapture() {
        glamorganRtcControl?.notifyLifeCycle()
    }

    /**
     * Falls back to NOT_ENABLED only when no RTC controller value is available.
     */
    fun getCameraState(): TYConfig.CameraState {
        return glamorganRtcControl?.getRealCameraState() ?: TYConfig.CameraState.NOT_ENABLED
    }

    /**
     * Drops the view reference first, so a pending loading-layout switch that runs later finds
     * null and does nothing.
     */
    fun clearGameView() {
        gameView = null
        glamorganRtcControl?.reset()
    }

    fun startRtcStream() {
        glamorganRtcControl?.resumeRtc()
    }

    fun stopRtcStream() {
        glamorganRtcControl?.pauseRtc2()
    }

    /**
     * Flushes stored RTC data first, then clears the per-session fields and the retry count.
     * gameView, turnService and listener are kept across a reset.
     */
    fun reset() {
        glamorganRtcControl?.dataStorage?.forceSubmissionOfData()
        singleType = false
        startGameBean = null
        webSocketConfig = null
        glamorganServiceControl.resetRetryCount()
        glamorganRtcControl?.resetSession()
    }

    /**
     * Order: the stop is sent to the service, the RTC link is rebuilt, and only then is stopFailed
     * reported as an error.
     */
    fun onReconnectStopFailed() {
        glamorganServiceControl.sendStop()
        glamorganRtcControl?.reconnectRtc()
        listener?.onGlamorganError(GlamorganToEpicPrivateCode.instance.stopFailed(), null)
    }

    /**
     * Clears the retry count and then sends a ping through the service controller.
     */
    fun shutdown() {
        glamorganServiceControl.resetRetryCount()
        glamorganServiceControl.sendPing()
    }

    /**
     * stopRequested is reported on every call; the stop message itself is sent only while
     * singleType is false.
     */
    fun onStopGlRequest() {
        listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.stopRequested(), null)
        LogUtil.logDebug(tag,"发送GlStop  singleType $singleType")
        if (!singleType) {
            glamorganServiceControl.sendStop()
        }
    }

    /**
     * The RTC controller handles the renewal before the listener hears about it.
     */
    fun onRenewGameResult(messageConsumer: MessageConsumer) {
        LogUtil.logDebug(tag," renewGameResult 结果！！ messageConsumer : $messageConsumer ")
        glamorganRtcControl?.handleRenewGameResponse(messageConsumer)
        listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.renewGameResult(), null)
    }

    fun dispatchKeyEvent(actionDown: Int, keyEvent: KeyEvent?, time: Int, keyCode: Int) {
        glamorganRtcControl?.setKeyEvents(actionDown, keyEvent, time, keyCode)
    }

    /**
     * Does nothing until startGame or updateWebSocketConfig has stored a config.
     */
    fun reportServerId() {
        webSocketConfig?.let {
            glamorganRtcControl?.sendStopGame(it.serverId)
        }
    }

    fun sendSdpPayload(payload: String) {
        glamorganRtcControl?.sendRtcPayload(payload)
    }

    fun sendIcePayload(payload: String) {
        glamorganRtcControl?.sendPayloadSecondary(payload)
    }

    /**
     * Stores the config before renewing. renewToken must be non-null, otherwise !! throws
     * NullPointerException after the config has already been replaced.
     */
    fun updateWebSocketConfig(webSocketRequestConfig: WebSocketRequestConfig) {
        this.webSocketConfig = webSocketRequestConfig
        glamorganRtcControl?.sendRenewGame(webSocketRequestConfig.renewToken!!, webSocketRequestConfig.serverId)
    }

    /**
     * Called during field initialization, before glamorganRtcControl is assigned. The callbacks
     * read listener and glamorganRtcControl only when invoked, so they see the values assigned
     * later.
     */
    fun createRtcListener(): ObservableRtcToGlamorganListener {
        return object : ObservableRtcToGlamorganListener {
            override fun onRtcConnected() {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcConnected(), null)
            }

            /**
             * Offer failures are tagged "ice", so onError maps them to iceError.
             */
            override fun onRtcOffer(data: Any) {
                val errorResponse = ErrorResponse()
                errorResponse.messageScrip_actualMessage = "ice"
                errorResponse.messageScrip_messageName = "ice"
                errorResponse.errorInfo = data.toString()
                onError(errorResponse)
            }

            override fun onRtcClosed() {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcClosed(), null)
            }

            override fun onRtcPaused() {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcPaused(), null)
            }

            /**
             * Candidate failures are tagged "sdp", so onError maps them to sdpError.
             */
            override fun onRtcCandidate(data: Any) {
                val errorResponse = ErrorResponse()
                errorResponse.messageScrip_actualMessage = "sdp"
                errorResponse.messageScrip_messageName = "sdp"
                errorResponse.errorInfo = data.toString()
                onError(errorResponse)
            }

            override fun onRtcBitrate(bitrate: Int) {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcBitrate(), bitrate)
            }

            override fun onRtcResolution(resolution: Int) {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcResolution(), resolution)
            }

            override fun onRtcStateChanged(data: RtcStateBean) {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcStateChanged(), data)
            }

            override fun onRtcFrameStart() {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcFrameStart(), null)
            }

            /**
             * Reports frame end before asking the RTC controller to load data.
             */
            override fun onRtcFrameEnd() {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcFrameEnd(), null)
                glamorganRtcControl?.loadData()
            }

            /**
             * data must be an Int; any other type makes the cast throw ClassCastException before
             * anything is reported.
             */
            override fun onRtcTrack(data: Any) {
                val track = data as Int
                LogUtil.logError(tag,"到了 glamorgan 控制器 : $track")
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcTrack(), track)
            }

            override fun onRtcReconnecting() {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcReconnecting(), null)
            }

            override fun onRtcFailed() {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcFailed(), null)
            }

            /**
             * Reported through onGlamorganError with rtcBrokenChain instead of a success code, and
             * it clears the destroyed flag.
             */
            override fun onRtcAudioStart() {
                LogUtil.logError(tag," onMessageRtcBrokenChainConnection   断流传出来")
                destroyed.set(false)
                listener?.onGlamorganError(GlamorganToEpicPrivateCode.instance.rtcBrokenChain(), null)
            }

            override fun onRtcAudioEnd() {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcAudioEnd(), null)
            }

            override fun onRtcVideoStart() {
                listener?.onGlamorganSuccess(GlamorganToEpicPrivateCode.instance.rtcVideoStart(), null)
                // 首帧绘制后延迟检查 ICE 状态，再切换加载布局
                scope?.launch(Dispatchers.IO) {
                    // At 100 ms, if ICE is not CONNECTED the layout switches at once. If it is
                    // connected, the check repeats at about 1.1 s and switches when still
                    // connected; otherwise it switches unconditionally at about 2.1 s. An
                    // exception switches after a further 100 ms. If the scope is cancelled, the
                    // delay inside the catch throws again and no switch happens.
                    delay(100)
                    try {
                        val rtcControl = glamorganRtcControl ?: return@launch
                        if (rtcControl.iceConnectionState != PeerConnection.IceConnectionState.CONNECTED) {
                            gameView?.changeLoadingLayout()
                            return@launch
                        }
                        delay(1000)
                        if (rtcControl.iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                            gameView?.changeLoadingLayout()
                            return@launch
                        }
                        delay(1000)
                        gameView?.changeLoadingLayout()
                    } catch (e: Exception) {
                        delay(100)
                        gameView?.changeLoadingLayout()
                    }
                }
            }

            /**
             * The end of the video triggers a service stop.
             */
            override fun onRtcVideoEnd() {
                glamorganServiceControl.sendStop()
            }
        }
    }

    fun sendPayload(payload: String) {
        glamorganRtcControl?.sendRtcPayloadExtra(payload)
    }

    /**
     * Messages whose data contains "agentStatus" are dropped before anything is stored or
     * dispatched.
     */
    override fun onConsumerReady(messageConsumer: MessageConsumer) {
        lock.lock()
        try {
            if (messageConsumer.data?.contains("agentStatus") == true) return
            // A renewal that arrives with functionName "rg" but a different source is relabelled,
            // so dispatchMessage routes it to onRenewGameResult.
            if (messageConsumer.functionName != messageConsumer.messageSource &&
                messageConsumer.functionName == "rg") {
                messageConsumer.messageSource = messageConsumer.functionName
                LogUtil.logDebug(tag,"这是续时接口 : ${messageConsumer.messageSource}")
            }
            this.messageConsumer = messageConsumer
            if (this.messageConsumer.messageSource == null) {
                this.messageConsumer = messageConsumer
            }
            // Dispatch runs while the lock is held, so every handler executes under it and a slow
            // handler delays the next message.
            dispatchMessage()
        } finally {
            LogUtil.logDebug(tag, "离开锁定区域")
            lock.unlock()
        }
    }

    fun setEpic(epic: Epic?) {
        this.epic = epic
    }

    fun setListener(listener: ObservableGlamorganToEpicListener?) {
        this.listener = listener
    }

    fun setSingleType(singleType: Boolean) {
        this.singleType = singleType
    }

    fun setRtcEnabled(enabled: Boolean) {
        glamorganRtcControl?.setRtcEnabled(enabled)
    }

    fun setTurnService(turnService: GetDatacenterListBean) {
        this.turnService = turnService
    }

    fun setRtcVolume(percentage: Double) {
        glamorganRtcControl?.setScaleFactor(percentage)
    }

    /**
     * Stores the config and view that reportServerId, clearGameView and the loading-layout switch
     * depend on. It also clears the destroyed flag and makes sure a live scope exists for later
     * launches.
     */
    fun startGame(webSocketRequestConfig: WebSocketRequestConfig, movingGameView: TYMovingGameView) {
        sessionId = TYMoving.getMovingConfig2()?.sessionId
        this.webSocketConfig = webSocketRequestConfig
        this.gameView = movingGameView
        glamorganServiceControl.sendGameStart(webSocketRequestConfig)
        glamorganRtcControl?.setMovingGameView(movingGameView)
        destroyed.set(false)
        // Recreates the scope if destroy() nulled it or a force stop cancelled it.
        ensureScope()
    }

    /**
     * Returns a new empty list when the controller yields nothing.
     */
    fun getRtcList(): List<*> {
        return glamorganRtcControl?.getRtcDevices() ?: mutableListOf<Any>()
    }

    fun resetRtc() {
        glamorganRtcControl?.closeRtc()
    }

    /**
     * Branches are tried in order and the first match wins. If a WssMessageFunctionName constant
     * equals an earlier literal, the earlier handler runs. Unmatched sources, including null, are
     * only logged.
     */
    fun dispatchMessage() {
        when(messageConsumer.messageSource){
            "dsg" -> {
                onDoStartGame(messageConsumer)
            }
            WssMessageFunctionName.relayPrefix -> {
                onStopGlRequest()
            }
            "rg" -> {
                onRenewGameResult(messageConsumer)
            }
            "fs" -> {
                onForceStopResult(messageConsumer)
            }
            WssMessageFunctionName.instance.glStop -> {
                onStopResult()
            }
            WssMessageFunctionName.instance.relayGlStart -> {
                onStartResult()
            }
            WssMessageFunctionName.instance.relayGlReplyOffer -> {
                onReplyResult(messageConsumer)
            }
            WssMessageFunctionName.instance.relayGlStarted -> {
                onStartedResult(messageConsumer)
            }
            WssMessageFunctionName.instance.relayGlOffer -> {
                onOfferResult()
            }
            WssMessageFunctionName.instance.relayGlCandidate -> {
                onCandidateResult(messageConsumer)
            }
            WssMessageFunctionName.instance.relayGlServerReady -> {
                onServerReadyResult()
            }
            WssMessageFunctionName.instance.relayGlServerFeatureReady -> {
                onServerFeatureResult(messageConsumer)
            }
            WssMessageFunctionName.instance.relayGlNegotiate -> {
                onNegotiateResult()
            }
            WssMessageFunctionName.instance.relayGlServerFeatureStopping -> {
                onServerFeatureStoppingResult(messageConsumer)
            }
            WssMessageFunctionName.instance.relayGlStopped -> {
                onStopped()
            }
            "stg" -> {
                onStopResult()
            }
            else -> {
                LogUtil.logError(tag, "其他未知消息  " + WssMessageFunctionName.instance.relayGlStopped + " ")
            }
        }
    }

    /**
     * Runs on an IO coroutine, so the method returns before anything is released. The scope is
     * cancelled and nulled first, so no new work starts through scope?.launch; then the
     * controllers and the dispatcher are released and the references are cleared.
     */
    fun destroy() {
        MainScope().launch(Dispatchers.IO) {
            scope?.cancel()
            scope = null
            destroyed.set(false)
            glamorganServiceControl.release()
            glamorganRtcControl?.release()
            setEpic(null)
            turnService = null
            dispatcher?.release()
            dispatcher = null
            setListener(null)
            setSingleType(false)
        }
    }

    /**
     * Non-ErrorResponse values are ignored. Code 502 triggers a ping retry and reports nothing.
     * Otherwise messageScrip_actualMessage chooses the private code, with defaultError for unknown
     * names, and nothing is reported when listener is null.
     */
    override fun onError(data: Any?) {
        if (data is ErrorResponse) {
            val errorInfo = data.errorInfo
            LogUtil.logDebug(tag, "串流来消息了 失败 $data")
            if (data.errorCode == 502) {
                glamorganServiceControl.retryPing()
            } else {
                listener?.let { it ->
                    var privateCode = GlamorganToEpicPrivateCode.instance.defaultError()
                    when (data.messageScrip_actualMessage) {
                        "dsg" -> {
                            privateCode = GlamorganToEpicPrivateCode.instance.dsgError()
                        }
                        WssMessageFunctionName.relayPrefix -> {
                            privateCode = GlamorganToEpicPrivateCode.instance.relayPrefixError()
                        }
                        WssMessageFunctionName.instance.relayGlStart -> {
                            privateCode = GlamorganToEpicPrivateCode.instance.relayGlStartError()
                        }
                        WssMessageFunctionName.instance.relayGlStarted -> {
                            privateCode = GlamorganToEpicPrivateCode.instance.relayGlStartedError()
                        }
                        "sdp" -> {
                            privateCode = GlamorganToEpicPrivateCode.instance.sdpError()
                        }
                        "ice" -> {
                            privateCode = GlamorganToEpicPrivateCode.instance.iceError()
                        }
                        "rg" -> {
                            privateCode = GlamorganToEpicPrivateCode.instance.rtcRgError()
                        }
                        //停止 单独拎出来进行处理
                        "stg" -> {
                            // For "stg" the listener gets onGlamorganSuccess here and then, after
                            // the when, onGlamorganError with the same stgError code and
                            // errorInfo.
                            privateCode = GlamorganToEpicPrivateCode.instance.stgError()
                            it.onGlamorganSuccess(
                                privateCode,
                                errorInfo
                            )
                        }
                    }
                    it.onGlamorganError(privateCode, errorInfo)
                }
            }
        }
    }

    /**
     * Any exception from parsing falls back to an empty DoStartGameBean, so every later step has a
     * bean to work with.
     */
    fun onDoStartGame(messageConsumer: MessageConsumer) {
        try {
            LogUtil.logError(tag, " --- messageConsumer.data ${messageConsumer.data}")
            startGameBean = DoStartGameBean.parse(JSONObject(messageConsumer.data))
        } catch (e: Exception) {
            LogUtil.logError(tag, " 进入异常了  $e")
            startGameBean = DoStartGameBean()
        }
        // With a turn service set and velocity measurement on, the parsed bean is discarded and
        // replaced by one carrying only the turn url, user and password. In that case the !!
        // requires the moving config and its flag to be present.
        if (turnService != null) {
            if (TYMoving.getMovingConfig2()?.isVelocityMeasurement!!) {
                startGameBean = DoStartGameBean()
                startGameBean?.turn = DoStartGameBean.Turn().apply {
                    this.url = turnService?.url
                    this.user = turnService?.user
                    this.password = turnService?.password
                }
            }
        }
        LogUtil.logDebug(tag, "DoStartGame 消息 $startGameBean")
        LogUtil.logError(tag, "发送ping消息")
        // The ping goes out before the listener receives the parsed bean.
        glamorganServiceControl.sendPing()
        listener?.onGlamorganSuccess(
            GlamorganToEpicPrivateCode.instance.doStartGameParsed(),
            startGameBean
        )
        // The same elapsed-realtime value is kept in lastTimestamp and passed to epicPaaS as the
        // pending time; the !! requires TimeUtils to return an instance.
        lastTimestamp = TimeUtils.getInstance()?.elapsedRealtime()!!
        epicPaaS?.setPendingTime(lastTimestamp)
    }

    @Throws(InterruptedException::class)
    fun setCameraState(cameraState: TYConfig.CameraState) {
        glamorganRtcControl?.switchCamera(cameraState)
    }

    /**
     * Replaces the scope when it is null or its job is no longer active, as after destroy or a
     * force-stop cancel; a live scope is kept unchanged.
     */
    fun ensureScope() {
        if (scope?.isActive != true) {
            scope = CoroutineScope(Dispatchers.Default)
        }
    }

    fun onForceStopResult(messageConsumer: MessageConsumer) {
        LogUtil.logDebug(tag," forceStopResult 结果！！ messageConsumer : $messageConsumer ")
        // Null data passes null to the parser instead of building a JSONObject.
        val forceStopBean = ForceStopBean.parse(
            messageConsumer.data?.let { JSONObject(it) }
        )
        val rtcControl = glamorganRtcControl
        // ATOMIC start means the coroutine cannot be cancelled before it begins, so the block
        // still runs and handleForceStop is called even though the when below may cancel the scope
        // right after launch. With a null scope nothing is launched.
        scope?.launch(Dispatchers.IO, CoroutineStart.ATOMIC) {
            forceStopBean?.let {
                rtcControl?.handleForceStop(it)
            }
        }
        val observableGlamorganToEpicListener = listener
        LogUtil.logDebug(tag," observableGlamorganToEpicListener  forceStopBean : $forceStopBean ")
        val glamorganToEpicPrivateCode = GlamorganToEpicPrivateCode.instance
        glamorganToEpicPrivateCode.forceStopReceived()
        // Codes 218, 204, 499, 419 and 301 each map to their own private code and cancel the
        // scope; any other code, or a null bean, yields defaultError and leaves the scope running.
        // For example, code 419 reports forceStop419 with the bean's reason, and the next
        // startGame recreates the scope.
        val privateCode = when (forceStopBean?.code) {
            218 -> {
                val convertEpicCode = glamorganToEpicPrivateCode.forceStop218()
                scope?.cancel()
                convertEpicCode
            }
            204 -> {
                val convertEpicCode = glamorganToEpicPrivateCode.forceStop204()
                scope?.cancel()
                convertEpicCode
            }
            499 -> {
                val convertEpicCode = glamorganToEpicPrivateCode.forceStop499()
                scope?.cancel()
                convertEpicCode
            }
            419 -> {
                val convertEpicCode = glamorganToEpicPrivateCode.forceStop419()
                scope?.cancel()
                convertEpicCode
            }
            301 -> {
                val convertEpicCode = glamorganToEpicPrivateCode.forceStop301()
                scope?.cancel()
                convertEpicCode
            }
            else ->
                glamorganToEpicPrivateCode.defaultError()
        }
        // A force stop is always delivered as a success callback, even when the code falls back to
        // defaultError.
        observableGlamorganToEpicListener?.onGlamorganSuccess(
            privateCode,
            forceStopBean?.reason
        )
    }

    fun getRtcDataList(): List<*>? {
        return glamorganRtcControl?.getDataList()
    }

    fun getStartGameBean(): DoStartGameBean? {
        return startGameBean
    }

    fun getGameView(): TYMovingGameView? {
        return gameView
    }

    fun getListener(): ObservableGlamorganToEpicListener? {
        return listener
    }

    /**
     * Returns an empty string when no bean or no turn is stored.
     */
    fun getTurnUrl(): String {
        return startGameBean?.turn?.url ?: ""
    }

    /**
     * Passes the message given as a parameter, unlike onOfferResult and onNegotiateResult, which
     * use the stored field.
     */
    fun onCandidateResult(messageConsumer: MessageConsumer) {
        LogUtil.logDebug(tag," glCandidateResult 结果！！ messageConsumer : $messageConsumer ")
        glamorganRtcControl?.forwardMessage(messageConsumer)
    }

    fun onNegotiateResult() {
        LogUtil.logDebug(tag," glNegotiate 结果  ")
        //协商
        glamorganRtcControl?.handleGlNegotiate(messageConsumer) ?: return
    }

    /**
     * Each with* method returns the same builder; build returns null instead of throwing unless
     * all five fields, including context, are set.
     */
    class Builder <T>{
        var dispatcher: MessageDispatcher? = null
            private set
        var listener: ObservableGlamorganToEpicListener? = null
            private set
        var epicPaaS: EpicPaaS? = null
            private set
        var epic: Epic? = null
            private set
        var context: Context? = null
            private set

        fun withDispatcher(dispatcher: MessageDispatcher?): Builder<T> {
            this.dispatcher = dispatcher
            return this
        }

        fun withListener(observableGlamorganToEpicListener: ObservableGlamorganToEpicListener): Builder<T> {
            this.listener = observableGlamorganToEpicListener
            return this
        }

        fun withEpicPaaS(epicContext: EpicPaaS): Builder<T> {
            this.epicPaaS = epicContext
            return this
        }

        fun withEpic(epic: Epic): Builder<T> {
            this.epic = epic
            return this
        }

        fun withContext(context: Context?): Builder<T> {
            this.context = context
            return this
        }

        fun build(): GlamorganControl<T>? {
            return if (epic != null && listener != null && dispatcher != null && epicPaaS != null && context != null)
                GlamorganControl(this) else null
        }

    }

    /** Rebuilds the peer connection of the running session (reconnect). */
    fun restartRtc() {
        glamorganRtcControl?.reconnectRtc()
    }

    fun getCameraList() = glamorganRtcControl?.getCameraList() ?: emptyList()

    fun setAudioMute(mute: Boolean) {
        glamorganRtcControl?.setAudioMute(mute)
    }

    /** Stops the game on the server ("stg"); -1 (no server yet) sends nothing. */
    fun sendStopGame(serverId: Long) {
        glamorganRtcControl?.sendStopGame(serverId)
    }
}
