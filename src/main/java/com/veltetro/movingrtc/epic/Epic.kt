package com.veltetro.movingrtc.epic

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import com.bumptech.glide.Glide
import com.veltetro.movingrtc.R
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.bean.AuthTokenBean
import com.veltetro.movingrtc.bean.ErrorResponse
import com.veltetro.movingrtc.bean.GetDatacenterListBean
import com.veltetro.movingrtc.bean.TYConfig
import com.veltetro.movingrtc.bean.WebSocketRequestConfig
import com.veltetro.movingrtc.constants.MovingNode
import com.veltetro.movingrtc.constants.claim.ClaimToEpicPrivateCode
import com.veltetro.movingrtc.constants.connection.ConnectionToEpicPrivateCode
import com.veltetro.movingrtc.constants.glamorgan.GlamorganToEpicPrivateCode
import com.veltetro.movingrtc.epic.claim.ClaimControl
import com.veltetro.movingrtc.epic.connection.ConnectionControl
import com.veltetro.movingrtc.epic.glamorgan.GlamorganControl
import com.veltetro.movingrtc.epic.glamorgan.ReconnectControl
import com.veltetro.movingrtc.epic.glamorgan.action.time.GlobalTimingLoop
import com.veltetro.movingrtc.epic.glamorgan.action.time.ReconnectRTCTiemLoop
import com.veltetro.movingrtc.epic.glamorgan.action.time.StartGameTiemLoop
import com.veltetro.movingrtc.epic.glamorgan.action.time.UserNotOperatedTiemLoop
import com.veltetro.movingrtc.epic.glamorgan.action.time.UserNotOperatedTiemLoopV2
import com.veltetro.movingrtc.interfaces.claim.ObservableClaimToEpicListener
import com.veltetro.movingrtc.interfaces.connection.IConnectionControl
import com.veltetro.movingrtc.interfaces.dispatcher.ISocketReceiveState
import com.veltetro.movingrtc.interfaces.epic.ObservableEpicToMovingSDKListener
import com.veltetro.movingrtc.interfaces.glamorgan.ObservableGlamorganToEpicListener
import com.veltetro.movingrtc.receiver.NetworkChangedReceiver
import com.veltetro.movingrtc.receiver.UsbManagerReceiver
import com.veltetro.movingrtc.socket.data.MessageScripAction
import com.veltetro.movingrtc.socket.data.ModuleType
import com.veltetro.movingrtc.socket.data.MovingRTCState
import com.veltetro.movingrtc.socket.data.MovingRoomState
import com.veltetro.movingrtc.socket.data.MovingState
import com.veltetro.movingrtc.socket.data.MovingStatesSingleton
import com.veltetro.movingrtc.socket.dispatcher.MessageDispatcher
import com.veltetro.movingrtc.socket.dispatcher.base.MessageMould
import com.veltetro.movingrtc.socket.websocket.WebSocketManager
import com.veltetro.movingrtc.socket.websocket.config.ResponseFactory
import com.veltetro.movingrtc.socket.websocket.config.WebSocketConfig
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.PermissionUtil
import com.veltetro.movingrtc.view.TYMovingGameView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements ISocketReceiveState so ConnectionControl can report socket events here, and it is the
 * USB receiver's event handle. epicContext is kept as paas, which forwards input events, stops
 * peripheral input and supplies the renew count.
 */
class Epic(
    val mContext: Context,
    private val sessionId: String,
    private val webSocketConfig: WebSocketConfig,
    epicContext: EpicPaaS,
) : ISocketReceiveState, UsbManagerReceiver.UsbManagerEventHandle {
    private val tag = Epic::class.java.name
    /**
     * Empty until setAuthToken and emptied again by clearEverything; init copies it into
     * requestConfig and the ConnectionControl builder while it is still empty, so later tokens
     * reach the socket only through setAuthToken.
     */
    internal var authToken = ""
    private var startToken = ""
    /**
     * Kept so that handleMovingState(SDK_RENEW_TOKEN_SEND_DATA) can resend the last renew token.
     */
    private var renewToken = ""
    /** 资源数据 */
    private var turnService: GetDatacenterListBean? = null
    /** 画面、声音相关  */
    lateinit var glamorganControl: GlamorganControl<Any>
    /** 与控制相关  */
    internal lateinit var claimControl: ClaimControl<Any>
    /** 与游戏建立链接使用  */
    lateinit var connectionControl: ConnectionControl<Any>
    /**
     * The shown launches switch to Dispatchers.Main, so the UI work in updateReconnectUI and the
     * userExit branch runs on the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * userId and customerId are filled from the AuthTokenBean in onAuthTokenReceived and mirrored
     * into TYMoving's config.
     */
    var userId = ""
    var customerId = 0
    /**
     * Created in init and never replaced; it collects sessionId, authToken, startToken, serverId
     * and renewToken for glamorganControl.startGame and updateWebSocketConfig, which is why the
     * `!!` uses on it hold.
     */
    private var requestConfig: WebSocketRequestConfig? = null
    /**
     * The one socket manager is handed both to ConnectionControl and, in initConnectionControl, to
     * messageDispatcher.bindSocket.
     */
    private var webSocketManager: WebSocketManager? = WebSocketManager()
    /**
     * A single dispatcher is shared by the connection, claim and Glamorgan controls.
     */
    private val messageDispatcher = MessageDispatcher()
    private var paas: EpicPaaS? = null
    /**
     *  用来处理SDK回调回来的Code
     */
    private var listener: ObservableEpicToMovingSDKListener? = null
    private var networkReceiver: NetworkChangedReceiver? = null
    private var usbReceiver: UsbManagerReceiver? = null
    private var intentFilter: IntentFilter? = null
    /**
     * Set to null only by release; code that runs after that sees every ?. call on it skipped.
     */
    var reconnectControl: ReconnectControl? = null
        private set
    /**
     * Set by startGame/setGameView; updateReconnectUI draws into its gameDefault and promptUsers
     * views and does nothing while it is null.
     */
    private var gameView: TYMovingGameView? = null

    /**
     * True only after the dataChannelOpen code; auth success, resetState and release set it back
     * to false, and while it is false checkTimeout pauses the RTC.
     */
    private var isDataChannel = false
    /** 重连  */
    var reconnectRtcLoop: ReconnectRTCTiemLoop? = null
        private set
    /** 开始游戏 计时器  */
    private var startGameLoop: StartGameTiemLoop? = null
    /** 空闲时间的计时器  */
    private var userNotOperatedLoop: UserNotOperatedTiemLoop? = null
    /**
     * Every key and motion event is recorded here; the timer starts on startGameSuccess and is
     * restarted by stopUserIdleTimer.
     */
    private var userNotOperatedLoopV2: UserNotOperatedTiemLoopV2? = null
    private var globalTimingLoop: GlobalTimingLoop? = null
    /**
     * Used only in the asynchronous-speed path of onAuthTokenSuccess; resetState empties the list
     * and drops it.
     */
    private var speedData: MutableList<Any>? = null

    /**
     * Order matters here: current = this runs before anything calls isCurrent, and
     * reconnectControl is created before registerNetworkReceiver, which dereferences it with `!!`,
     * so moving that line lower would make network registration fail inside its silent catch.
     */
    init {
        LogUtil.logError(tag, "epic init.... ")
        requestConfig = WebSocketRequestConfig()
        // A new Epic replaces the companion's singleton, so any older instance that reads
        // statesSingleton now sees this session's state.
        statesSingleton = MovingStatesSingleton()
        current = this
        // Built now so that initConnectionControl, reached later from connect(), only has to
        // connect and attach listeners.
        connectionControl = ConnectionControl.Builder<Any>()
            .setToken(webSocketConfig.url)
            .setAppId(sessionId)
            .setSessionId(authToken)
            .setSocketManager(webSocketManager)
            .setConfig(webSocketConfig)
            .setDispatcher(messageDispatcher)
            .setReceiveState(this)
            .build()!!

        requestConfig?.sessionId = sessionId
        requestConfig?.authToken = authToken
        // All three state axes and isReady start from IDLE/false; startGameSuccess is the only
        // place in this class that sets isReady to true.
        statesSingleton?.movingState = MovingState.IDLE
        statesSingleton?.roomState = MovingRoomState.IDLE
        statesSingleton?.rtcState = MovingRTCState.IDLE
        paas = epicContext
        statesSingleton?.isReady = false
        reconnectControl = ReconnectControl(this)
        registerNetworkReceiver(mContext.applicationContext)
        startGameLoop = StartGameTiemLoop(this)
        reconnectRtcLoop = ReconnectRTCTiemLoop(this)
        userNotOperatedLoop = UserNotOperatedTiemLoop(this)
        userNotOperatedLoopV2 = UserNotOperatedTiemLoopV2(this)
        // The receiver must exist before registerUsbReceiver passes it to registerReceiver; the
        // event handle is attached right after.
        usbReceiver = UsbManagerReceiver()
        registerUsbReceiver(mContext.applicationContext)
        usbReceiver?.eventHandle = this
        globalTimingLoop = GlobalTimingLoop(this)

        reportNode(MovingNode.NODE_PAAS_CONNECT)
    }

    fun setVolume(volume: Double) {
        glamorganControl?.setRtcVolume(volume)
    }

    fun getGameView(): TYMovingGameView? {
        return gameView
    }

    /**
     * Invoked with true only by the xboxDisconnected code, and only when
     * XboxNAutomaticReconnection is enabled in the config.
     */
    private var callback: ((Boolean) -> Unit)? = null
    fun setCallback(function: (Boolean) -> Unit) {
        callback = function
    }

    /**
     * The state holder lives in the companion, so every Epic in the process shares one slot;
     * resetState, release and setStatesSingleton change it only when the calling instance is
     * current.
     */
    companion object {
        private var statesSingleton: MovingStatesSingleton? = null
        /** The newest Epic: only it may reset the state and pending replies that the process shares. */
        private var current: Epic? = null

        fun getStatesSingleton(): MovingStatesSingleton? {
            return statesSingleton
        }
    }

    fun getListener(): ObservableEpicToMovingSDKListener? {
        return listener
    }

    /**
     * Stores the new state before the listener runs, so the listener reads the new value in the
     * shared singleton; the state's description is sent as data.
     */
    fun notifyStateChanged(mMovingState: MovingState, code: Int) {
        statesSingleton?.movingState = mMovingState
        listener?.onModuleEvent(ModuleType.GLAMORGAN_CLASS, code, mMovingState.description)
    }

    /**
     * Falls back to an empty string when no TURN URL is known.
     */
    fun getGlamorganInfo(): String {
        return glamorganControl?.getTurnUrl() ?: ""
    }

    /**
     * Needs connect() first, because glamorganControl is lateinit. The start token goes into
     * requestConfig before glamorganControl.startGame reads it, and the start timer begins before
     * the request, so a slow start is timed from the request.
     */
    fun startGame(startToken: String, gameView: TYMovingGameView) {
        reportNode(MovingNode.NODE_START_TOKEN_DATA_SUCCESS)
        setGameView(gameView)
        this.startToken = startToken
        requestConfig?.startToken = startToken
        LogUtil.logError(this.tag, "sessionId = $sessionId")
        startGameLoop?.startTimer()
        glamorganControl.startGame(requestConfig!!, gameView)
        reportNode(MovingNode.NODE_PAAS_DO_START_GAME)
    }

    /**
     * The fixed notifyCode is sent as the code and the caller's code becomes the data.
     */
    fun notifyGlamorganCode(code: Int) {
        val privateCode = GlamorganToEpicPrivateCode.notifyCode
        listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, privateCode, code)
    }

    fun notifyConnectionEvent() {
        listener?.onModuleEvent(
            ModuleType.CONNECTION_CLASS,
            ConnectionToEpicPrivateCode.connectionError,
            MessageMould.errorMessage
        )
    }

    /**
     * Builds claimControl, then opens the socket through initConnectionControl, then builds
     * glamorganControl. Each listener getter returns a new object, and calling this twice rebuilds
     * the claim and Glamorgan controls.
     */
    fun initControls() {
        claimControl = ClaimControl.Builder<Any>()
            .setMessageDispatcher(messageDispatcher)
            .setListener(claimListener)
            .setContext(mContext)
            .build()!!
        initConnectionControl()
        glamorganControl = GlamorganControl.Builder<Any>()
            .withDispatcher(messageDispatcher)
            .withEpicPaaS(paas!!)
            .withEpic(this)
            .withContext(mContext)
            .withListener(glamorganListener)
            .build()!!

    }

    /**
     * Pauses the RTC only if the data channel never opened.
     */
    fun checkTimeout() {
        LogUtil.logError("TimeOut", "看一下现在干什么呢  isDataChannel $isDataChannel")
        if (!isDataChannel) {
            glamorganControl.pauseRtc()
        }
    }

    fun stopGame() {
        glamorganControl?.resumeRtc()
    }

    /**
     * Clears the RTC heartbeat counter and bumps the restart count before checkReconnect, so the
     * countdown loop sees this as a new attempt; the rtcReconnect code and manuallyReconnect both
     * come here.
     */
    fun reconnect() {
        reconnectControl?.heartbeatRtc = 0
        reconnectRtcLoop?.incrementRestartCount()
        checkReconnect()
    }

    fun reportNode(node: MovingNode) {
        listener?.onNodeChanged(ModuleType.NODE_REPORTING, node)
    }

    fun getCameraState(): TYConfig.CameraState? {
        return glamorganControl.getCameraState()
    }

    /**
     * Only queueFailure gets its own state; startTokenFailed and every other code map to
     * SDK_START_TOKEN_FAILED. For example, code == queueFailure sets SDK_QUEUE_FAILURE. Every code
     * is forwarded as a module event.
     */
    fun onClaimCode(code: Any, data: Any?) {
        val privateOutCode = ClaimToEpicPrivateCode
        if (code == privateOutCode.startTokenFailed) {
            statesSingleton?.movingState = MovingState.SDK_START_TOKEN_FAILED
        } else if (code == privateOutCode.queueFailure) {
            statesSingleton?.movingState = MovingState.SDK_QUEUE_FAILURE
        } else {
            statesSingleton?.movingState = MovingState.SDK_START_TOKEN_FAILED
        }
        listener?.onModuleEvent(ModuleType.CLAIM_CLASS, code, data)
    }

    /**
     * A code that matches none of the branches is neither stored nor forwarded.
     */
    fun onClaimSuccess(code: Int, data: Any?) {
        val privateOutCode = ClaimToEpicPrivateCode
        if (code == privateOutCode.claimSuccess) {
            reportNode(MovingNode.NODE_CLAIM_SUCCESS)
            // Throws if data is null or is not a Long.
            val serverId = data as Long
            statesSingleton?.movingState = MovingState.SDK_START_GAME_DATA
            requestConfig?.serverId = serverId
            // toInt keeps only the low 32 bits, so a server id of 4294967297L is stored in the
            // config as 1, while requestConfig keeps the full Long.
            TYMoving.getMovingConfig2()?.serverId = (serverId.toInt())
            listener?.onModuleError(ModuleType.CLAIM_CLASS, privateOutCode.claimSuccess, serverId)
            reportNode(MovingNode.NODE_START_TOKEN_DATA)
        } else if (code == privateOutCode.localSpeedMeasurementResults) {
            listener?.onModuleError(ModuleType.CLAIM_CLASS, privateOutCode.localSpeedMeasurementResults, data)
            reportNode(MovingNode.NODE_LOCAL_SPEED_MEASUREMENT_RESULTS)
        } else if (code == privateOutCode.latestSpeedMeasurementResults) {
            listener?.onModuleError(ModuleType.CLAIM_CLASS, privateOutCode.latestSpeedMeasurementResults, data)
            reportNode(MovingNode.NODE_LATEST_SPEED_MEASUREMENT_RESULTS)
        } else if (code == privateOutCode.speedMeasurementFailed) {
            listener?.onModuleError(ModuleType.CLAIM_CLASS, privateOutCode.speedMeasurementFailed, data)
            reportNode(MovingNode.NODE_DATA_CENTER_WITH_FAILED_SPEED_MEASUREMENT)
        } else if (code == privateOutCode.inTheQueue) {
            statesSingleton?.movingState = MovingState.SDK_IN_THE_QUEUE
            listener?.onModuleError(ModuleType.CLAIM_CLASS, privateOutCode.inTheQueue, data)
            reportNode(MovingNode.NODE_IN_THE_QUEUE)
        }
    }

    /**
     * data must be an ErrorResponse with a non-null errorInfo, or the cast or the `!!` throws
     * before the listener is told.
     */
    fun onAuthTokenFailed(data: Any?) {
        statesSingleton?.movingState = MovingState.SDK_AUTH_TOKEN_FAILED
        val errorResponse = data as ErrorResponse
        listener?.onModuleEvent(
            ModuleType.CONNECTION_CLASS,
            ConnectionToEpicPrivateCode.authTokenFailed,
            errorResponse.errorInfo!!
        )
    }

    /**
     * Chooses how to claim a server. With isVelocityMeasurement it only asks for the datacenter
     * list, and try-start follows later in setDatacenter. Otherwise it starts with speed data when
     * asynchronous speed is on and data exists: isAsynchronousSpeed true with three entries sends
     * them, while null speedData gives size 0 and falls back to the plain try-start.
     */
    fun onAuthTokenSuccess() {
        reportNode(MovingNode.NODE_AUTH_TOKEN_SUCCESS)
        isDataChannel = false
        statesSingleton?.movingState = MovingState.SDK_AUTH_TOKEN_SUCCESS
        // The `!!` throws when TYMoving has no config or the flag is null.
        val isVelocityMeasurement = TYMoving.getMovingConfig2()?.isVelocityMeasurement!!
        LogUtil.logError(tag, " isVelocityMeasurement $isVelocityMeasurement ")
        if (isVelocityMeasurement) {
            claimControl?.sendDatacenterListRequest()
        } else {
            val isAsynchronousSpeed = TYMoving.getMovingConfig2()?.isAsynchronousSpeed ?: false
            LogUtil.logError(tag, " isAsynchronousSpeed $isAsynchronousSpeed ")
            val speedDataSize = if (speedData != null) speedData!!.size else 0
            LogUtil.logError(tag, " speedData $speedData ")
            if (isAsynchronousSpeed && speedDataSize > 0) {
                claimControl?.sendGameTryStartWithSpeed(speedData!!)
                reportNode(MovingNode.NODE_SPEED_ASYNCHRONOUS_RESULTS)
            } else {
                claimControl?.sendGameTryStartRequest()
            }
        }
        // The auth success notice goes out after the claim request, whichever path was taken.
        listener?.onModuleError(
            ModuleType.CONNECTION_CLASS,
            ConnectionToEpicPrivateCode.authTokenSuccess,
            null
        )
        reportNode(MovingNode.NODE_CLAIM)
    }

    fun clearGameView() {
        glamorganControl?.clearGameView()
    }

    /**
     *  事件处理
     */
    fun onGenericMotion(event: MotionEvent?): Boolean? {
        userNotOperatedLoopV2?.recordOperation("onGenericMotionEvent:" + event?.action.toString())
        paas?.onMotionEvent(event)
        return true
    }

    /**
     * Maps each failure code to a state, then forwards every code as a module event, including
     * needReconnect, which also starts checkReconnect. renewTokenFailed also clears isReady. One
     * comparison uses ClaimToEpicPrivateCode, so that claim code is accepted here too.
     */
    fun onGlamorganFailed(code: Any, data: Any?) {
        val privateOutCode = GlamorganToEpicPrivateCode
        if (code == privateOutCode.startGameDataFailed) {
            statesSingleton?.movingState = MovingState.SDK_START_GAME_DATA_FAILED
        } else if (code == privateOutCode.pingFailed) {
            statesSingleton?.movingState = MovingState.RTC_PING_FAILED
        } else if (code == privateOutCode.glamorganServiceFailed) {
            statesSingleton?.movingState = MovingState.RTC_GLAMORGAN_SERVICE_FAILED
        } else if (code == privateOutCode.serviceRequestFailed) {
            statesSingleton?.movingState = MovingState.RTC_GLAMORGAN_SERVICE_FAILED
        } else if (code == privateOutCode.sdpFailed) {
            statesSingleton?.movingState = MovingState.RTC_SIGNALLING_SDP_FAILED
        } else if (code == privateOutCode.iceFailed) {
            statesSingleton?.movingState = MovingState.RTC_SIGNALLING_ICE_FAILED
        } else if (code == privateOutCode.renewTokenFailed) {
            statesSingleton?.movingState = MovingState.SDK_RENEW_TOKEN_FAILED
            statesSingleton?.isReady = false
        } else if (code == ClaimToEpicPrivateCode.otherUnknownErrors) {
            statesSingleton?.movingState = MovingState.UI_OTHER_UNKNOWN_ERRORS
        } else if (code == privateOutCode.needReconnect) {
            checkReconnect()
        } else if (code == privateOutCode.rtcReconnection) {
            statesSingleton?.rtcState = MovingRTCState.RTC_RECONNECTION
            LogUtil.logError(tag, "开始重连")
        }
        listener?.onModuleEvent(ModuleType.GLAMORGAN_CLASS, code, data)
    }

    /**
     * 画面、声音相关
     */
    fun onGlamorganSuccess(code: Int, data: Any?) {
        val privateOutCode = GlamorganToEpicPrivateCode
        if (code == privateOutCode.startGameDataSuccess) {
            statesSingleton?.movingState = MovingState.SDK_START_GAME_DATA_SUCCESS
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            reconnectControl?.heartbeatRtc = 0
            reportNode(MovingNode.NODE_PAAS_DO_START_GAME_SUCCESS)
        } else if (code == privateOutCode.pingRetry) {
            statesSingleton?.movingState = MovingState.RTC_PING_MESSAGE_RETRY
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.pingSuccess) {
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.glamorganServiceSuccess) {
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.serviceRequestSuccess) {
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.dataChannelOpen) {
            isDataChannel = true
        } else if (code == privateOutCode.renewTokenTimeOut) {
            reportNode(MovingNode.NODE_RENEW_TOKEN_TIME_OUT)
            // Clearing first means the SDK_FORCE_EXIT written next lands on the fresh singleton
            // that resetState created, so it is still visible afterwards.
            clearEverything()
            statesSingleton?.movingState = MovingState.SDK_FORCE_EXIT
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.userExit) {
            LogUtil.logError(tag, "-----走关闭------")
            // Deferred to the main thread, so this runs after the method returns. The state is set
            // and the listener told before clearEverything, which then leaves a new IDLE
            // singleton.
            coroutineScope.launch(Dispatchers.Main) {
                statesSingleton?.movingState = MovingState.SDK_USER_EXIT
                listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
                clearEverything()
                reportNode(MovingNode.NODE_GAME_OUT_SUCCESS)
            }
        } else if (code == privateOutCode.relayAndForceShutdown) {
            clearEverything()
            LogUtil.logError(tag, "-----RELAY_AND_FORCE_SHUTDOWN  ")
            statesSingleton?.movingState = MovingState.SDK_USER_EXIT
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.renewalTimeOut) {
            clearEverything()
            LogUtil.logError(tag, "续时超时")
            statesSingleton?.movingState = MovingState.SDK_FORCE_EXIT
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            reportNode(MovingNode.NODE_RENEW_TOKEN_TIME_OUT)
        } else if (code == privateOutCode.loggedInElsewhere) {
            clearEverything()
            LogUtil.logError(tag, "账号在另一地点登录")
            statesSingleton?.movingState = MovingState.SDK_LOGGED_IN_ELSEWHERE
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            reportNode(MovingNode.NODE_ACCOUNT_LOGGED_IN_ELSEWHERE)
        } else if (code == privateOutCode.otherAbnormalities) {
            clearEverything()
            LogUtil.logError(tag, "其他位置问题  $code")
            statesSingleton?.movingState = MovingState.SDK_OTHER_ABNORMALITIES
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.userClose) {
            LogUtil.logError(tag, "用户主动关闭程序")
            // Set before clearing, so the listener sees SDK_USER_CLOSE during its callback;
            // afterwards the current instance's state is IDLE.
            statesSingleton?.movingState = MovingState.SDK_USER_CLOSE
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            clearEverything()
            reportNode(MovingNode.NODE_GAME_OUT_SUCCESS)
        } else if (code == privateOutCode.sessionStopped) {
            LogUtil.logError(tag, " getSessionId $sessionId")
            LogUtil.logError(tag, "currentMovingRTCState " + statesSingleton?.rtcState)
            LogUtil.logError(tag, "currentMovingRoomState " + statesSingleton?.roomState)
            // While an RTC or socket reconnection is in progress, a sessionStopped code counts
            // only if its data text equals the one fixed message; any other text is dropped
            // without clearing or forwarding.
            if (statesSingleton?.rtcState == MovingRTCState.RTC_RECONNECTION || statesSingleton?.rtcState == MovingRTCState.RTC_PREPARE_RECONNECTION || statesSingleton?.rtcState == MovingRTCState.RTC_RECONNECTION_SUCCESS || statesSingleton?.roomState == MovingRoomState.WSS_RECONNECTION_SUCCESS) {
                if (data.toString() == "当前会话已停止") {
                    clearEverything()
                    listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
                }
            } else {
                clearEverything()
                listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            }
        } else if (code == privateOutCode.sdpSuccess) {
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.iceSuccess) {
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.dataChannelMessage) {
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.startGameSuccess) {
            // On a start after RTC_RECONNECTION_SUCCESS the listener gets this code twice: first
            // with SDK_START_GAME_SUCCESS, then with RTC_SUCCESS_RECONNECTED. The state then
            // returns to SDK_START_GAME_SUCCESS and rtcState to RTC_CONNECT_SUCCESS, so the next
            // start is not seen as a reconnection.
            statesSingleton?.movingState = MovingState.SDK_START_GAME_SUCCESS
            statesSingleton?.isReady = true
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            // The start and reconnect timers stop once the game runs, and idle tracking begins.
            startGameLoop?.stopTimer()
            reconnectRtcLoop?.stopCountdown()
            userNotOperatedLoopV2?.startTimer()
            if (statesSingleton?.rtcState == MovingRTCState.RTC_RECONNECTION_SUCCESS) {
                statesSingleton?.movingState = MovingState.RTC_SUCCESS_RECONNECTED
                listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            }
            statesSingleton?.movingState = MovingState.SDK_START_GAME_SUCCESS
            statesSingleton?.rtcState = MovingRTCState.RTC_CONNECT_SUCCESS
            reportNode(MovingNode.NODE_GAME_SUCCESS)
        } else if (code == privateOutCode.renewTokenData) {
            // Both branches store the same state and forward the same code; only the log line
            // differs by socket state.
            if (statesSingleton?.roomState == MovingRoomState.WSS_RECONNECTION_SUCCESS || statesSingleton?.roomState == MovingRoomState.WSS_CONNECT_SUCCESS) {
                LogUtil.logError(tag, "当前网络正常发送")
                statesSingleton?.movingState = MovingState.SDK_RENEW_TOKEN_DATA
                listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            } else {
                LogUtil.logError(tag, "当前状态是异常状态 需要记录")
                statesSingleton?.movingState = MovingState.SDK_RENEW_TOKEN_DATA
                listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            }
            reportNode(MovingNode.NODE_RENEW_TOKEN_DATA)
        } else if (code == privateOutCode.renewTokenSuccess) {
            statesSingleton?.movingState = MovingState.SDK_RENEW_TOKEN_SUCCESS
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            reportNode(MovingNode.NODE_RENEW_TOKEN_SUCCESS)
        } else if (code == privateOutCode.rtcReconnection) {
            statesSingleton?.rtcState = MovingRTCState.RTC_RECONNECTION
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.rtcReconnectionSuccess) {
            reconnectControl?.heartbeatRtc = 0
            statesSingleton?.rtcState = MovingRTCState.RTC_RECONNECTION_SUCCESS
            statesSingleton?.roomState = MovingRoomState.WSS_CONNECT_SUCCESS
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.rtcDisconnect) {
            // When the socket has just reconnected, the RTC drop is treated as part of that
            // reconnection rather than a plain disconnect.
            if (statesSingleton?.roomState == MovingRoomState.WSS_RECONNECTION_SUCCESS) {
                statesSingleton?.rtcState = MovingRTCState.RTC_RECONNECTION
            } else {
                statesSingleton?.rtcState = MovingRTCState.RTC_DISCONNECT
            }
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.rtcStateSuccess) {
            // Only the first success after IDLE counts as a connection; any other prior state, for
            // example RTC_DISCONNECT, becomes RTC_RECONNECTION_SUCCESS.
            if (statesSingleton?.rtcState == MovingRTCState.IDLE) {
                statesSingleton?.rtcState = MovingRTCState.RTC_CONNECT_SUCCESS
            } else {
                statesSingleton?.rtcState = MovingRTCState.RTC_RECONNECTION_SUCCESS
            }
            Log.e(tag, "RTC_STATE_SUCCESS---- $code")
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.rtcMessage) {
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.xboxDisconnected) {
            // With automatic reconnection enabled the callback is run instead of telling the
            // listener; the two are never both done.
            if (TYMoving.getMovingConfig2()?.XboxNAutomaticReconnection == true) {
                callback?.invoke(true)
            } else {
                listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
            }
        } else if (code == privateOutCode.rtcReconnect) {
            reconnect()
        } else if (code == privateOutCode.generalNotice) {
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else if (code == privateOutCode.customNotice) {
            // Codes with no branch of their own are still forwarded unchanged.
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        } else {
            listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, data)
        }
    }

    /**
     * Like onGenericMotion, it records the key for idle tracking and always returns true; onKeyUp
     * below does the same.
     */
    fun onKeyDown(keyCode: Int, paramKeyEvent: KeyEvent?): Boolean? {
        userNotOperatedLoopV2?.recordOperation("onKeyDown:" + keyCode.toString())
        paas?.onKeyDown(keyCode, paramKeyEvent)
        return true
    }

    fun onKeyUp(keyCode: Int, paramKeyEvent: KeyEvent?): Boolean? {
        userNotOperatedLoopV2?.recordOperation("onKeyUp:" + keyCode.toString())
        paas?.onKeyUp(keyCode, paramKeyEvent)
        return true
    }

    /**
     * Per-instance resources are always released. The response cache, the message map and the
     * state singleton are reset only by the current instance, so a stale session that is torn down
     * late leaves a newer session's shared state alone.
     */
    fun resetState() {
        // A released session leaves the shared state of a newer one alone.
        val shared = isCurrent()
        if (shared) ResponseFactory.clearAll()
        // speedData holds the caller's own list, so clear() empties that list too before the
        // reference is dropped.
        speedData?.clear()
        globalTimingLoop?.release()
        speedData = null
        reconnectControl?.reset()
        reconnectRtcLoop?.release()
        if (shared) MessageScripAction.instance.messageMap = LinkedHashMap()
        isDataChannel = false
        LogUtil.logError(tag, "websocket 被主动调用关闭了  -- Epic--- onMovingCloseALL ")
        // clearEverything has already called reset on these controls; here they are destroyed or
        // released.
        connectionControl?.destroy()
        claimControl?.release()
        glamorganControl?.destroy()
        startGameLoop?.stopTimer()
        startGameLoop?.release()
        userNotOperatedLoop?.stop()
        userNotOperatedLoopV2?.stop()
        // A non-current instance stops here, before touching statesSingleton.
        if (!shared) return
        statesSingleton?.movingState = MovingState.IDLE
        statesSingleton?.roomState = MovingRoomState.IDLE
        statesSingleton?.rtcState = MovingRTCState.IDLE
        // A new object replaces the old one, so code still holding the old reference keeps it;
        // that old object was already set to IDLE in the three lines above.
        statesSingleton = null
        statesSingleton = MovingStatesSingleton()
        statesSingleton!!.movingState = MovingState.IDLE
        statesSingleton?.roomState = MovingRoomState.IDLE
        statesSingleton?.rtcState = MovingRTCState.IDLE
    }

    fun suspendGame() {
        glamorganControl?.stopRtcStream()
    }

    fun resumeGame() {
        glamorganControl?.startRtcStream()
    }

    /**
     * Called through the USB receiver's event handle; it stops RTC capture.
     */
    override fun onUsbEvent() {
        glamorganControl.stopRtcCapture()
    }

    /**
     * First attempt: when not already preparing and no countdown is running, it marks
     * RTC_PREPARE_RECONNECTION, resets the RTC and reconnects the socket only if heartbeatSocket
     * is 0, then shows the countdown UI. Later calls during a running countdown with a nonzero
     * restart count only retry the websocket, again when heartbeatSocket is 0.
     */
    fun checkReconnect() {
        LogUtil.logError(tag, "准备进入重连逻辑${reconnectControl?.heartbeatSocket}    状态 ${statesSingleton?.rtcState}")
        if (statesSingleton?.rtcState != MovingRTCState.RTC_PREPARE_RECONNECTION
            && reconnectRtcLoop?.isTimerRunning() == false
        ) {
            statesSingleton?.rtcState = MovingRTCState.RTC_PREPARE_RECONNECTION
            if (reconnectControl?.heartbeatSocket == 0) {
                glamorganControl?.resetRtc()
                reconnectControl?.webSocketReconnection()
            }
            reconnectControl?.resendAuth = false
            updateReconnectUI()
        } else if (statesSingleton?.rtcState != MovingRTCState.RTC_RECONNECTION_SUCCESS) {
            if (reconnectRtcLoop?.isTimerRunning() == true && reconnectRtcLoop?.numberOfRestartsAction != 0) {
                LogUtil.logError(tag, "准备进入多轮重试 ${reconnectControl?.heartbeatSocket} numberOfRestarts ${reconnectRtcLoop?.numberOfRestartsAction}")
                if (reconnectControl?.heartbeatSocket == 0) {
                    reconnectControl?.webSocketReconnection()
                }
            }
        }
    }

    /**
     * Treated as a failed connection: the socket heartbeat counter is cleared and the message is
     * forwarded as connectFailed.
     */
    override fun onStateMessage(pongMessageDTO: String) {
        reconnectControl?.heartbeatSocket = 0
        statesSingleton?.roomState = MovingRoomState.WSS_CONNECT_FAILED
        LogUtil.logDebug(tag, "onConnectFailed")
        listener?.onModuleEvent(
            ModuleType.CONNECTION_CLASS,
            ConnectionToEpicPrivateCode.connectFailed,
            pongMessageDTO
        )
    }

    /**
     * Clears both resend flags and the RTC heartbeat, then pauses the RTC.
     */
    fun resetReconnect() {
        reconnectControl?.resendAuth = false
        reconnectControl?.resendRtc = false
        reconnectControl?.heartbeatRtc = 0
        glamorganControl.pauseRtc()
    }

    /**
     * Does nothing while the socket counts as reconnected; otherwise it marks the reconnection as
     * failed and reports the code.
     */
    override fun onStateCode(code: Int) {
        if (statesSingleton?.roomState != MovingRoomState.WSS_RECONNECTION_SUCCESS) {
            statesSingleton?.roomState = MovingRoomState.WSS_RECONNECTION_FAILED
            LogUtil.logDebug(tag, "onReconnection $code")
            listener?.onModuleError(
                ModuleType.CONNECTION_CLASS,
                ConnectionToEpicPrivateCode.reconnectionFailed,
                code
            )
        }
    }

    /**
     * Shows the configured background image, or the built-in default when the config's image is
     * empty or missing, then starts the reconnect countdown in the prompt view when one exists.
     */
    fun updateReconnectUI() {
        coroutineScope.launch(Dispatchers.Main) {
            if (!TextUtils.isEmpty(TYMoving.getMovingConfig2()?.defaultGameBackgroundImage)) {
                gameView?.gameDefault?.also {
                    Glide.with(mContext)
                        .load(TYMoving.getMovingConfig2()?.defaultGameBackgroundImage)
                        .placeholder(R.drawable.game_default)
                        .error(R.drawable.game_default)
                        .into(it)
                }
            } else {
                gameView?.gameDefault?.also {
                    it.setBackgroundResource(R.drawable.game_default)
                }
            }

            gameView?.promptUsers?.also {
                reconnectRtcLoop?.startCountdown(it)
            }
        }
    }

    /**
     * WSS_RECONNECTION_SUCCESS is what makes a later auth-token reply take the reconnection path
     * in onAuthTokenReceived.
     */
    override fun onOpen() {
        statesSingleton?.roomState = MovingRoomState.WSS_RECONNECTION_SUCCESS
        listener?.onModuleError(
            ModuleType.CONNECTION_CLASS,
            ConnectionToEpicPrivateCode.reconnectionSuccess,
            null
        )
        LogUtil.logError(tag, "重连回调 _movingStatesSingleton?  : " + statesSingleton?.movingState)
    }

    fun reconnectGlamorgan() {
        glamorganControl?.shutdown()
    }

    /**
     * Sets WSS_CONNECT_SUCCESS and SDK_AUTH_TOKEN_DATA, the same as setAuthToken with an empty
     * token; a later auth-token reply then runs onAuthTokenSuccess.
     */
    override fun onClose() {
        reportNode(MovingNode.NODE_PAAS_CONNECT_SUCCESS)
        statesSingleton?.roomState = MovingRoomState.WSS_CONNECT_SUCCESS
        statesSingleton?.movingState = MovingState.SDK_AUTH_TOKEN_DATA
        LogUtil.logDebug(tag, "onConnectSuccess 服务连接成功  $listener")
        listener?.onModuleError(ModuleType.CONNECTION_CLASS, ConnectionToEpicPrivateCode.connectSuccess, null)
        reportNode(MovingNode.NODE_AUTH_TOKEN_DATA)
    }

    /**
     * The data and failed states both end as SDK_RENEW_TOKEN_DATA and forward paas's renew count,
     * whose `!!` throws when paas or the count is null. SEND_DATA resends the stored renewToken,
     * and any other state is ignored.
     */
    fun handleMovingState(movingState: MovingState) {
        when (movingState) {
            MovingState.SDK_RENEW_TOKEN_DATA -> {
                statesSingleton?.movingState = MovingState.SDK_RENEW_TOKEN_DATA
                val renewCount = paas?.getRenewCount()!!
                listener?.onModuleError(
                    ModuleType.GLAMORGAN_CLASS,
                    GlamorganToEpicPrivateCode.renewTokenData,
                    renewCount
                )
            }

            MovingState.SDK_RENEW_TOKEN_SEND_DATA -> setRenewToken(renewToken)
            MovingState.SDK_RENEW_TOKEN_FAILED -> {
                statesSingleton?.movingState = MovingState.SDK_RENEW_TOKEN_DATA
                val renewCount = paas?.getRenewCount()!!
                listener?.onModuleError(
                    ModuleType.GLAMORGAN_CLASS,
                    GlamorganToEpicPrivateCode.renewTokenData,
                    renewCount
                )
            }

            else -> {}
        }
    }

    override fun onSocketFailure() {
        // Setting the failed state first makes onStateCode(0) always report reconnectionFailed
        // with code 0.
        statesSingleton?.roomState = MovingRoomState.WSS_RECONNECTION_FAILED
        LogUtil.logDebug(
            tag,
            "连接服务器 消息  websocket需要重连 " + reconnectControl?.heartbeatSocket
        )
        onStateCode(0)
        reconnectControl?.also {
            if (it.heartbeatSocket == 0) {
                it.webSocketReconnection()
            }
        }
    }

    /**
     * Replays the stored server id, which is null when no claim has succeeded yet.
     */
    fun notifyClaimSuccess() {
        listener?.onModuleError(
            ModuleType.CLAIM_CLASS,
            ClaimToEpicPrivateCode.claimSuccess,
            requestConfig?.serverId
        )
    }

    /**
     * The getter builds a new adapter on each access; success codes must be Int or the cast
     * throws.
     */
    val claimListener: ObservableClaimToEpicListener
        get() = object : ObservableClaimToEpicListener {
            override fun onClaimSuccess(code: Any, data: Any?) {
                this@Epic.onClaimSuccess(code as Int, data)
            }

            override fun onClaimFailure(code: Any, data: Any?) {
                onClaimCode(code, data)
            }
        }

    /**
     * Registers only with ACCESS_NETWORK_STATE. Any exception is swallowed, so a failure can leave
     * networkReceiver set but unregistered or without reconnectControl as a handle.
     */
    fun registerNetworkReceiver(context: Context) {
        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            try {
                intentFilter = IntentFilter()
                intentFilter!!.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                networkReceiver = NetworkChangedReceiver()
                context.registerReceiver(networkReceiver, intentFilter)
                networkReceiver!!.addEventHandle(reconnectControl!!)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * New adapter per access; success codes are cast to Int, failures are passed as they are.
     */
    val glamorganListener: ObservableGlamorganToEpicListener
        get() = object : ObservableGlamorganToEpicListener {
            override fun onGlamorganSuccess(code: Any, data: Any?) {
                this@Epic.onGlamorganSuccess(code as Int, data)
            }

            override fun onGlamorganError(code: Any, data: Any?) {
                onGlamorganFailed(code, data)
            }
        }

    /**
     * Listens for USB device attach and detach.
     */
    fun registerUsbReceiver(mContext: Context) {
        //动态注册Usb广播接收者
        val filter = IntentFilter()
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
        // release unregisters this receiver from the application context, so the context passed
        // here must be the application context; init passes it.
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED")
        mContext.registerReceiver(usbReceiver, filter)
    }

    fun clearListener() {
        listener = null
    }

    fun respondToInsertHandles(keyCode: Int, keyEvent: KeyEvent?, x: Int, y: Int) {
        LogUtil.logError(tag, "respondToInsertHandles ----")
        glamorganControl?.dispatchKeyEvent(keyCode, keyEvent, x, y)
    }

    fun clearGlamorganCache() {
        glamorganControl.reportServerId()
    }

    /**
     * Returns an empty list when the control returns null.
     */
    val glamorganList: List<*>
        get() = glamorganControl?.getRtcList() ?: ArrayList<Any>()

    fun sendPayload(payload: String) {
        glamorganControl?.sendSdpPayload(payload)
    }

    fun getAuthToken(): String {
        return authToken
    }

    /**
     * A non-empty token is sent only if the socket is already connected; otherwise it is just
     * stored, with no retry here. An empty token is treated as connected-and-awaiting-auth, with
     * the same state and notices as onClose.
     */
    fun setAuthToken(token: String) {
        authToken = token
        LogUtil.logDebug(tag, "authToken... = ***")
        if (!TextUtils.isEmpty(authToken)) {
            //连接成功后才能发送数据
            if (connectionControl?.isConnected() == true) {
                connectionControl.sendAuthToken(authToken)
            }
        } else {
            reportNode(MovingNode.NODE_PAAS_CONNECT_SUCCESS)
            statesSingleton?.roomState = MovingRoomState.WSS_CONNECT_SUCCESS
            statesSingleton?.movingState = MovingState.SDK_AUTH_TOKEN_DATA
            listener?.onModuleError(
                ModuleType.CONNECTION_CLASS,
                ConnectionToEpicPrivateCode.connectSuccess,
                null
            )
            reportNode(MovingNode.NODE_AUTH_TOKEN_DATA)
        }
    }

    fun sendRtcPayload(payload: String) {
        glamorganControl?.sendIcePayload(payload)
    }

    /**
     * Unlike notifyStateChanged, this does not store the state; it forwards the description
     * through onModuleError.
     */
    fun notifyRtcState(mMovingState: MovingState, code: Int) {
        LogUtil.logError("ReconnectRTCTiemLoop", " mMovingState $mMovingState")
        listener?.onModuleError(ModuleType.GLAMORGAN_CLASS, code, mMovingState.description)
    }

    /**
     * Marks SDK_RENEW_TOKEN_SEND_DATA and pushes the whole requestConfig, so Glamorgan also
     * receives the current start token and server id.
     */
    fun setRenewToken(renewToken: String) {
        this.renewToken = renewToken
        LogUtil.logError(tag, "renewToken = ***")
        statesSingleton?.movingState = MovingState.SDK_RENEW_TOKEN_SEND_DATA
        requestConfig?.renewToken = renewToken
        glamorganControl.updateWebSocketConfig(requestConfig!!)
    }

    fun disconnectPaas() {
        paas?.stopPeripheralInput()
    }

    /**
     * Keeps a reference to the caller's list; it is not copied.
     */
    fun setSpeedData(speedData: MutableList<Any>) {
        this.speedData = speedData
    }

    /**
     * Dropping reconnectRtcLoop first makes later checkReconnect calls do nothing. The controls
     * are reset before resetState destroys them, and the listener is kept so that notices sent
     * after this still arrive.
     */
    fun clearEverything() {
        reconnectRtcLoop?.stopCountdown()
        reconnectRtcLoop = null
        authToken = ""
        statesSingleton?.movingState = MovingState.IDLE
        connectionControl?.reset()
        claimControl?.reset()
        glamorganControl?.reset()
        LogUtil.logError(tag, "websocket 被主动调用关闭了  -- Epic--- clearEverything ")
        resetState()
    }

    fun sendSocketPayload(payload: String) {
        glamorganControl?.sendPayload(payload)
    }

    /**
     * Restarts the idle timer.
     */
    fun stopUserIdleTimer() {
        userNotOperatedLoopV2?.restartTimer()
    }

    /**
     * Only asks an existing receiver to notify its net state; unregistering happens in release.
     */
    fun unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            networkReceiver!!.notifyNetState(mContext)
        }
    }

    /** 与游戏建立链接使用  */
    fun initConnectionControl() {
        LogUtil.logError(tag, "connectionControlFun ... connectionControl  $connectionControl")
        if (connectionControl == null) {
            connectionControl = ConnectionControl.Builder<Any>()
                .setToken(webSocketConfig.url)
                .setAppId(sessionId)
                .setSessionId(authToken)
                .setSocketManager(webSocketManager)
                .setConfig(webSocketConfig)
                .setDispatcher(messageDispatcher)
                .setReceiveState(this)
                .build()!!
        }
        if (connectionControl != null) {
            LogUtil.logDebug(tag, "连接类创建成功")
            connectionControl.connect()
            messageDispatcher.bindSocket(webSocketManager!!)
            connectionControl.setControlListener(object :
                IConnectionControl {

                public override fun onConnectionError(data: Any?) {
                    onAuthTokenFailed(data)
                }

                public override fun onAuthTokenReceived(authTokenBean: AuthTokenBean) {
                    // The ids are stored and mirrored before the state check, so they are kept
                    // whichever branch runs.
                    customerId = authTokenBean.customerId
                    userId = authTokenBean.userId
                    TYMoving.getMovingConfig2()?.customerId = customerId
                    TYMoving.getMovingConfig2()?.userId = userId
                    val state = statesSingleton?.roomState
                    LogUtil.logDebug(tag, "重连的状态  state: " + statesSingleton + " roomState: " + state)
                    // Routes on room state: WSS_CONNECT_SUCCESS starts a new claim,
                    // WSS_RECONNECTION_SUCCESS marks auth for resending and lets reconnectControl
                    // rebuild the session, and WSS_CONNECT_FAILED restarts the socket; any other
                    // state does nothing further.
                    if (state === MovingRoomState.WSS_CONNECT_SUCCESS) {
                        onAuthTokenSuccess()
                    } else if (state === MovingRoomState.WSS_RECONNECTION_SUCCESS) {
                        reconnectControl?.resendAuth = true
                        reconnectControl?.handleSdkState()
                    } else if (state === MovingRoomState.WSS_CONNECT_FAILED) {
                        // Because the counter was just set to 0, the check below always passes and
                        // the reconnection always runs.
                        reconnectControl?.heartbeatSocket = 0
                        if (reconnectControl?.heartbeatSocket == 0) {
                            reconnectControl?.webSocketReconnection()
                        }
                    }
                }
            })
        }
    }

    /**
     *  移除各种资源
     */
    fun release() {
        isDataChannel = false
        reconnectControl?.also {
            networkReceiver?.removeEventHandle(it)
        }
        reconnectControl = null
        networkReceiver?.let { mContext.applicationContext.unregisterReceiver(it) }
        usbReceiver?.let { mContext.applicationContext.unregisterReceiver(it) }
        clearListener()
        if (isCurrent()) statesSingleton = null
        networkReceiver = null
        usbReceiver = null
        startGameLoop?.release()
        startGameLoop = null
        userNotOperatedLoop?.stop()
        userNotOperatedLoop = null
        userNotOperatedLoopV2?.stop()
        globalTimingLoop?.release()
        reconnectRtcLoop?.release()
        turnService = null
    }

    @Throws(InterruptedException::class)
    fun setCameraState(cameraState: TYConfig.CameraState) {
        glamorganControl?.setCameraState(cameraState)
    }

    val glamorganData: List<*>?
        get() = glamorganControl?.getRtcDataList()

    /**
     * Ignored unless this is the newest instance.
     */
    fun setStatesSingleton(movingStatesSingleton: MovingStatesSingleton) {
        if (isCurrent()) statesSingleton = movingStatesSingleton
    }

    fun setGameView(movingGameView: TYMovingGameView) {
        gameView = movingGameView
    }

    fun setMicEnabled(enable: Boolean) {
        glamorganControl?.setRtcEnabled(enable)
    }

    /**
     * In the velocity-measurement path onAuthTokenSuccess only asks for the datacenter list;
     * measurement stops and the try-start request is sent here, and the chosen TURN service is
     * then given to Glamorgan.
     */
    fun setDatacenter(turnService: GetDatacenterListBean) {
        this.turnService = turnService
        claimControl.stopMeasurement()
        claimControl?.sendGameTryStartRequest()
        glamorganControl.setTurnService(turnService)
    }

    /**
     * A null listener is ignored; use clearListener to remove one.
     */
    fun setListener(listener: ObservableEpicToMovingSDKListener?) {
        if (listener != null) {
            this@Epic.listener = listener
        }
    }

    // The names TYMoving calls
    /** Builds the controls and opens the websocket (initControls is the only path to ConnectionControl.connect). */
    fun connect() = initControls()

    /** Stops the input side and closes the websocket; the controls stay for teardown. */
    fun disconnect() {
        disconnectPaas()
        if (this::connectionControl.isInitialized) connectionControl.destroy()
    }

    /**
     * The two controls exist only after connect(), hence the isInitialized checks. release
     * follows, but resetState is not called.
     */
    fun destroy() {
        if (this::claimControl.isInitialized) claimControl.release()
        if (this::glamorganControl.isInitialized) glamorganControl.destroy()
        release()
    }

    fun startGames(startToken: String, gameView: TYMovingGameView) = startGame(startToken, gameView)

    /**
     * Reference identity with the instance most recently constructed.
     */
    fun isCurrent() = current === this

    fun updateStatesSingleton(movingStatesSingleton: MovingStatesSingleton) = setStatesSingleton(movingStatesSingleton)

    /**
     * JvmName keeps this function from clashing with the JVM getter generated for the
     * connectionControl property.
     */
    @JvmName("connectionControlValue") fun getConnectionControl() = connectionControl

    @JvmName("claimControlValue") internal fun getClaimControl() = claimControl

    /** Asks the server to stop the running game. */
    fun sendExitRoom() {
        // Sends -1 when no server id is known.
        glamorganControl.sendStopGame(requestConfig?.serverId ?: -1L)
    }

    fun sendAuthMessage(token: String) = setAuthToken(token)

    fun sendRenewGame(renewToken: String) = setRenewToken(renewToken)

    /**
     * The three Monica senders map to the SDP, ICE and plain socket payload paths in that order.
     */
    fun sendBitrateMonica(payload: String) = sendPayload(payload)

    fun sendFpsMonica(payload: String) = sendRtcPayload(payload)

    fun sendTextInputUnicodeMonica(payload: String) = sendSocketPayload(payload)

    fun onGenericMotionEvent(event: MotionEvent?) = onGenericMotion(event)

    fun onPause() = suspendGame()

    fun onResume() = resumeGame()

    fun occupationCamera(): TYConfig.CameraState? = getCameraState()

    /**
     * toMutableList returns a new list, so callers may change it without affecting the control's
     * list.
     */
    fun getAvailableCameras(): MutableList<TYConfig.CameraState> = glamorganControl.getCameraList().toMutableList()

    fun getPublicNetworkTurnAddress(): String = getGlamorganInfo()

    /**
     * The cast is unchecked; an element of another type fails only when it is read as
     * AudioDevicesBean.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("glamorganListValue") fun getGlamorganList(): MutableList<com.veltetro.movingrtc.bean.AudioDevicesBean> = glamorganList.toMutableList() as MutableList<com.veltetro.movingrtc.bean.AudioDevicesBean>

    /** Sends the game's sound to the loudspeaker. */
    fun mandatoryAppAudio() {
        // Switches the audio mode to MODE_NORMAL before turning on the speakerphone.
        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        audioManager.mode = android.media.AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = true
    }

    fun manuallyReconnect() = reconnect()

    fun setSpeakerMute(mute: Boolean) = glamorganControl.setAudioMute(mute)
}
