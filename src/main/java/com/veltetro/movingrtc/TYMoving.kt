/*
 * Runs one remote game streaming session on Android. It builds a websocket configuration from the
 * process-wide MovingConfig, creates one Epic connection per session in startConnecting, and
 * forwards controller, key and motion input to that connection while InputManager keeps track of
 * attached game controllers. loginRoom is the entry point: it clears the tokens, registers the
 * device listener, and then uses the last recorded room state to connect fresh, re-send a pending
 * start or auth message, or tear down and reconnect. Tokens arrive later through sendAuthMessage,
 * startGames and sendRenewGame. exitTheRoom, onMovingCloseALL, clearThePreviousData and destroy
 * reset the shared companion flags and the state singleton, and onCloseXboxALL resets the session
 * and logs in again after 200 ms.
 */
package com.veltetro.movingrtc

import android.content.Context
import android.hardware.input.InputManager
import android.os.Build
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.veltetro.movingrtc.bean.AudioDevicesBean
import com.veltetro.movingrtc.bean.GetDatacenterListBean
import com.veltetro.movingrtc.bean.TYConfig
import com.veltetro.movingrtc.constants.MovingMessage
import com.veltetro.movingrtc.db.RtcStateDatabase
import com.veltetro.movingrtc.epic.Epic
import com.veltetro.movingrtc.epic.EpicPaaS
import com.veltetro.movingrtc.epic.EpicToMovingSDKImpl
import com.veltetro.movingrtc.interfaces.epic.ObservableEpicToMovingSDKListener
import com.veltetro.movingrtc.interfaces.speed.SpeedManagerListener
import com.veltetro.movingrtc.listener.TYMovingListener
import com.veltetro.movingrtc.okhttp.NetworkManager
import com.veltetro.movingrtc.socket.data.ClaimState
import com.veltetro.movingrtc.socket.data.MessageScripAction
import com.veltetro.movingrtc.socket.data.MovingRTCState
import com.veltetro.movingrtc.socket.data.MovingRoomState
import com.veltetro.movingrtc.socket.data.MovingState
import com.veltetro.movingrtc.socket.data.MovingStatesSingleton
import com.veltetro.movingrtc.socket.data.msgpacke.MovingGameDefaultConfig
import com.veltetro.movingrtc.socket.websocket.config.WebSocketConfig
import com.veltetro.movingrtc.utils.AndroidDeviceUtils
import com.veltetro.movingrtc.utils.LogFileStorageUtil
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.MotionEventAction
import com.veltetro.movingrtc.view.TYMovingGameView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

class TYMoving {

    private val TAG: String = TYMoving::class.java.name
    /**
     * loginRoom sets this to a listener that passes synthetic motion events to
     * movingGameView.dispatchTouchEvent, and onMovingCloseALL clears it.
     */
    var onVirtuallyMouseListener: MotionEventAction.OnVirtuallyMouseListener? = null
    /**
     * Trace id built from the package name in init and again after each teardown. startConnecting
     * appends it to the websocket URL, and loginRoom and getSessionId return it.
     */
    private var sessionId: String = ""
    /**
     * Cleared on every login and teardown. While it is non-empty, sendAuthMessage ignores any
     * further token, so only the first token of a session is sent.
     */
    private var authToken: String = ""
    /**
     * Set by startGames. sendRenewGame forwards a renew token only while this is non-empty.
     */
    private var startToken: String = ""
    /**
     * Last value passed to sendRenewGame, cleared together with the other tokens.
     */
    private var renewToken: String = ""
    /**
     * Replaced in init by movingConfig.ioDispatcher. Listener notifications run on it, and it is
     * also passed to EpicPaaS and EpicToMovingSDKImpl.
     */
    private  var ioDispatcher: CoroutineDispatcher = Dispatchers.Main
    /**
     * onMovingCloseALL and clearThePreviousData cancel this scope, and a cancelled scope starts no
     * new coroutines. loginRoom therefore installs a fresh MainScope each time before input
     * forwarding and queue cancellation can run in it again.
     */
    var operationScope: CoroutineScope = MainScope()
    /** Input events go out one at a time, in the order they came. */
    private val inputDispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * Runs the Main-thread view updates and the reconnect checks in loginRoom. Unlike
     * operationScope, no method here cancels it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Last configuration given to TYConfig(). onKeyDown reads isXboxMouse from it, and loginRoom
     * copies gameName into movingConfig.gameId. startGameName is cleared in init and on teardown.
     */
    private var tyConfig: TYConfig = TYConfig()
    /**
     * Second lock object. exitTheRoom, loginRoom, resetDelayTask and respondToInsertHandles take
     * it in addition to, or instead of, the instance monitor.
     */
    private val Any: Any = Any()
    /**
     * Set only by startGames. Until then every view call here is a null-safe no-op.
     */
    private var movingGameView: TYMovingGameView? = null
    /**
     * Adapter between Epic and movingListener. startConnecting or addListener creates at most one
     * per epic, and only when a listener exists. It is cleared whenever epic is dropped, so the
     * next connection gets a new one.
     */
    private var epicToMovingSDKImpl: ObservableEpicToMovingSDKListener? = null
    /**
     * Exit reason passed to exitTheRoom and reported with SDK_USER_EXIT by onMovingCloseALL.
     * loginRoom clears it.
     */
    var userDefinedExit: String = ""
    /**
     * Application context taken from movingConfig. Several methods use it with !!, so the
     * configured application must be present.
     */
    private var mContext: Context? = null
    /**
     * Current session's connection. It is null between a teardown and the next startConnecting,
     * and startConnecting returns early while it is non-null.
     */
    private var epic: Epic? = null
    /**
     * Taken from movingConfig, or a new MainScope when none is configured. Used for listener
     * notifications and the delayed re-login.
     */
    private var scope: CoroutineScope
    /**
     * EpicPaaS handed to each new Epic. The close paths reset and null it, then build a fresh one,
     * so an instance exists again after every close except destroy.
     */
    private var epicContext: EpicPaaS? = null
    private var rtcStateDatabase: RtcStateDatabase? = null
    /**
     * True from the start of loginRoom until a teardown. A second loginRoom while it is true only
     * reports SDK_USER_NOT_EXIT_GAME.
     */
    var isGame = false
    /**
     * Timeouts and retries are set once in init. The url is rewritten on each connect and blanked
     * on close.
     */
    var webSocketConfig: WebSocketConfig? = null
    /**
     * setWssConnectUrl replaces it, and startConnecting throws if it is null or empty.
     */
    private var webSocketUrl: String? = null
    private var originalFile: LogFileStorageUtil? = null
    /**
     * Ids of attached joystick or gamepad devices. Because it is a set, a repeated add has no
     * effect. checkConnectedControllers rebuilds it, the device listener keeps it current, and
     * login and onMovingCloseALL empty it.
     */
    val connectedControllers = HashSet<Int>()
    /**
     * Looked up from mContext on first use, so the first access must come after init has set the
     * context.
     */
    val inputManager: InputManager by lazy {
        mContext?.getSystemService(Context.INPUT_SERVICE) as InputManager
    }
    /**
     * On added and changed events, a device is tested again with isGameController. A change
     * removes a device that no longer qualifies. A removal drops the id unconditionally, and
     * removing an absent id has no effect.
     */
    val inputManagerListener: InputManager.InputDeviceListener = object : InputManager.InputDeviceListener {
        override fun onInputDeviceAdded(deviceId: Int) {
            val inputDevice = inputManager.getInputDevice(deviceId)
            if (isGameController(inputDevice)) {
                connectedControllers.add(deviceId)
            }
        }

        override fun onInputDeviceChanged(deviceId: Int) {
            val inputDevice = inputManager.getInputDevice(deviceId)
            if (isGameController(inputDevice)) {
                connectedControllers.add(deviceId)
            } else {
                connectedControllers.remove(deviceId)
            }
        }

        override fun onInputDeviceRemoved(deviceId: Int) {
            connectedControllers.remove(deviceId)
        }
    }
    /**
     * Forced-close timer started by resetDelayTask and cancelled by the close methods.
     */
    private var closeJob: Job? = null
    /**
     * Created in loginRoom and handed to the mouse view in startGames, so the view only gets it
     * when startGames runs after loginRoom.
     */
    var motionEventAction: MotionEventAction? = null
    /**
     * Receives every SDK message. addListener ignores a new listener while one is set, so
     * removeListener must run before replacing it.
     */
    var movingListener: TYMovingListener? = null
    /**
     * First key event passed to respondToInsertHandles. While it is non-null, later calls are
     * ignored. loginRoom and the close paths reset it.
     */
    var rEvent: KeyEvent? = null
    // 获取设置的数据中心信息
    var speedData: MutableList<GetDatacenterListBean>? = null

    /**
     * Process-wide flags shared by every TYMoving instance and read through the static accessors.
     */
    companion object {
        /**
         * Read from TYMovingManager in each constructor. The setter is private, so other code
         * changes its fields but never replaces it.
         */
        @JvmStatic
        var movingConfig: MovingConfig? = null
            private set
        var modelName: String = Build.MODEL
        /**
         * Together with isHidyMoving it gates input forwarding through operationIdentifier. On its
         * own it gates the bitrate, fps and text sends and cleanHandles. Login and teardown set it
         * to false.
         */
        @JvmStatic
        var isActionMoving = false
        @JvmStatic
        var isHidyMoving = false
        /**
         * loginRoom and onMovingCloseALL set this back to false.
         */
        @JvmStatic
        val isDestroyed = AtomicBoolean(false)
        var isFailed = false


        // 实际开始房间
        @JvmStatic
        var activateRTCStreamingSDK = false

        //调用退出
        @JvmStatic
        var exitingTheGame = false

        /**
         * Evaluated on every read, so the input methods see flag changes immediately. Both flags
         * must be true before input is forwarded.
         */
        @JvmStatic
        val operationIdentifier: Boolean
            get() = isActionMoving && isHidyMoving

        // Java-style accessor forms its callers use (JVM names kept apart from the property accessors)
        @JvmName("movingConfigValue") fun getMovingConfig() = movingConfig
        fun getMovingConfig2() = movingConfig
        val movingConfig2: MovingConfig? @JvmName("movingConfigAlias") get() = movingConfig
        /**
         * Each of these aliases reads or writes the same companion fields as the originals and
         * holds no state of its own.
         */
        var exitingTheGame2: Boolean @JvmName("exitingValue") get() = exitingTheGame
            @JvmName("exitingAssign") set(value) { exitingTheGame = value }
        @JvmName("exitingTheGameTo") fun setExitingTheGame2(value: Boolean) { exitingTheGame = value }
        fun setActionMoving2(value: Boolean) { isActionMoving = value }
        var actionMoving2: Boolean @JvmName("actionMovingValue") get() = isActionMoving
            @JvmName("actionMovingAssign") set(value) { isActionMoving = value }
        fun setHidyMoving2(value: Boolean) { isHidyMoving = value }
        @JvmName("operationIdentifierValue") fun isOperationIdentifier() = operationIdentifier
    }

    /**
     * Requires TYMovingManager to be configured with an application, isShowLog and ioDispatcher,
     * because the !! calls throw otherwise. init also clears the companion flags isActionMoving
     * and exitingTheGame, so a new instance starts clean.
     */
    init {
        movingConfig = TYMovingManager.init().mConfig
        mContext = movingConfig?.mApplication?.applicationContext
        LogUtil.init(movingConfig?.isShowLog!!, mContext!!)
        ioDispatcher = movingConfig?.ioDispatcher!!
        scope = movingConfig?.scope ?: MainScope()
        epicContext = newEpicPaaS()
        if (mContext != null) {
            rtcStateDatabase = RtcStateDatabase.getInstance(mContext!!)
        }
        isActionMoving = false
        isGame = false
        // The first session id exists from construction, so getSessionId returns a value even
        // before loginRoom.
        sessionId =
            AndroidDeviceUtils.getInstance()?.buildTraceId(mContext?.packageName!!).toString()
        webSocketConfig = WebSocketConfig()
        webSocketConfig!!.url = movingConfig?.mWssConnectUrl
        webSocketUrl = movingConfig?.mWssConnectUrl
        // A single seconds value drives three intervals: a timeout of 5 gives 5000 ms for close,
        // reconnect and heartbeat alike.
        movingConfig?.mWssConnectTimeout?.let {
            val timeoutMillis = it * 1000 // 将秒转换为毫秒
            webSocketConfig?.closeTimeout = timeoutMillis
            webSocketConfig?.reconnectInterval = timeoutMillis
            webSocketConfig?.heartbeatInterval = timeoutMillis
        }
        // The connection-lost timeout feeds connectTimeout: 10 becomes 10000 ms.
        movingConfig?.mWssConnectionLostTimeout?.let {
            webSocketConfig?.connectTimeout = it * 1000 // 将秒转换为毫秒
        }
        if (mContext != null) {
            originalFile = LogFileStorageUtil("KeyDown.txt", mContext!!)
        }
        // The reconnect frequency is used directly as the retry count.
        movingConfig?.mWssReconnectFrequency?.let {
            webSocketConfig?.maxRetries = it
        }
        exitingTheGame = false
        tyConfig.startGameName = ""
    }

    /**
     * Only drops the reference. Callers that need the instance reset call reset before this.
     */
    private fun closePaaS() {
        epicContext = null
    }
    /**
     *  initInputManager() 初始化输入管理器：
     *  获取游戏手柄：使用
     *   inputManager.getInputDeviceIds() 获取当前所有连接的输入设备 ID 列表，并索引数组时调用
     *   inputManager.getInputDevice(deviceId) 获取当前设备信息根据设备 ID
     *  监听器：
     *   创建了 inputManagerListener 并实现了 onInputDeviceAdded()、onInputDeviceRemoved() 和 onInputDeviceChanged() 方法，以响应设备的连接、断开和更改事件。
     *  注册监听器：
     *   将监听器注册到 inputManager 上，以便实时接收输入设备的变更通知。
     *  检查连接的控制器：
     *   调用 checkConnectedControllers() 方法来初始化并检查当前连接的手柄状态。
     */
    private fun initInputManager() {
        // loginRoom calls this each time it starts a session, and onDestroy and destroy unregister
        // the listener. A null handler means callbacks arrive on the calling thread's looper.
        inputManager.registerInputDeviceListener(inputManagerListener, null)
        checkConnectedControllers()
    }

    /**
     * 该条件检查判断设备是否是游戏控制器（手柄等）
     * 1. inputDevice.getSources()
     *    -这个方法返回一个表示设备输入源的位掩码（旗帜）
     *    -每一位代表一种输入类型，比如按钮，摇杆等
     * 2. () or ()
     *    - 逻辑或操作，检查两个条件
     *    - 如果其中任何一个条件为真，结果即为真
     * 3. 第一个条件 (sources and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
     *    - 检查设备是否支持摇杆输入
     * 4. 第二个条件 (sources and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
     *    - 检查设备是否为游戏手柄
     *
     * 返回值
     * true 游戏手柄| false 不是游戏手柄
     */
    private fun isGameController(device: InputDevice?): Boolean {
        // A null device, which getInputDevice returns for an id that no longer exists, yields
        // false. Each mask is compared against the whole constant because the gamepad and joystick
        // sources contain class bits that other sources share.
        return device?.let {
            val sources = it.sources
            LogUtil.logDebug("GameInput", "sources $sources")
            return ((sources and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
                    || ((sources and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
        } ?: false
    }

    /**
     * Stores the new instance in epicContext as well as returning it.
     */
    private fun newEpicPaaS(): EpicPaaS {
        epicContext = EpicPaaS(scope, ioDispatcher)
        return epicContext!!
    }

    /**
     * Runs through the callback that startConnecting installs on epic. It tears the session down
     * like onMovingCloseALL, but keeps movingListener, connectedControllers and operationScope. It
     * then reports SDK_XBOX_RECONNECTION with the new session id and calls loginRoom 200 ms later.
     */
    @Synchronized
    private fun onCloseXboxALL() {

        try {
            startToken = ""
            authToken = ""
            renewToken = ""
            isActionMoving = false
            isHidyMoving = false
            val state = MovingStatesSingleton()
            state.sdkState = MovingState.IDLE
            state.roomState = MovingRoomState.IDLE
            state.rtcState = MovingRTCState.IDLE
            epic?.updateStatesSingleton(state)
            LogUtil.flushFileStorage()
            LogUtil.logError(TAG, "onCloseXboxALL -----  ")
            try {
                if (epic?.isCurrent() == true) MessageScripAction.instance.messageMap?.clear()
            } catch (_: Exception) {

            }

            epic?.disconnect()
            epic?.release()
            epicContext?.reset()
            epic = null
            epicToMovingSDKImpl = null
            // A new id means the reconnect opens a new websocket URL rather than reusing the old
            // session.
            sessionId =
                AndroidDeviceUtils.getInstance()?.buildTraceId(mContext!!.packageName).toString()
            // isGame has to be false here, otherwise the delayed loginRoom would only report
            // SDK_USER_NOT_EXIT_GAME.
            isGame = false
            epicContext = newEpicPaaS()

            scope.launch(ioDispatcher){
                movingListener?.onHandleMovingMessage(MovingMessage.SDK_XBOX_RECONNECTION,sessionId)
            }

            scope.launch {
                delay(200)
                loginRoom()
                LogUtil.logError(TAG, "onCloseXboxALL ----- loginRoom ")
            }


        }catch (_: Exception){

        }

    }

    /**
     * Re-sends the listener message for a pending state. Both auth success and auth failure map to
     * SDK_AUTH_TOKEN_DATA, and both start-game states map to SDK_START_GAME_DATA. Any other state
     * sends nothing.
     */
    private fun reawaken(sdkState: MovingState) {
        when (sdkState) {
            MovingState.SDK_START_GAME_DATA -> {
                movingListener?.onHandleMovingMessage(
                    MovingMessage.SDK_START_GAME_DATA, null
                )
            }

            MovingState.SDK_AUTH_TOKEN_DATA -> {
                movingListener?.onHandleMovingMessage(
                    MovingMessage.SDK_AUTH_TOKEN_DATA, null
                )
            }

            MovingState.SDK_AUTH_TOKEN_FAILED -> {
                movingListener?.onHandleMovingMessage(
                    MovingMessage.SDK_AUTH_TOKEN_DATA, null
                )
            }

            MovingState.SDK_START_GAME_DATA_FAILED -> {
                movingListener?.onHandleMovingMessage(
                    MovingMessage.SDK_START_GAME_DATA, null
                )
            }

            else -> {

            }
        }
    }


    /**
     * Started after sendExitRoom. If nothing cancels closeJob within 2000 ms, onMovingCloseALL
     * runs on Main as a forced close. The previous job is cancelled first, so only one timer is
     * ever pending.
     */
    private fun resetDelayTask() {
        closeJob?.cancel()
        closeJob = GlobalScope.launch {
            delay(2000)
            // The check takes the same Any lock that exitTheRoom holds while it starts this timer.
            synchronized(Any) {
                if (closeJob != null && !closeJob!!.isCancelled) {
                    LogUtil.logError(TAG, " 进入强制关闭流程")
                    coroutineScope.launch(Dispatchers.Main) {
                        onMovingCloseALL()
                    }
                }
            }
        }
    }


    /**
     * Precondition: webSocketUrl is non-empty, otherwise it throws NullPointerException. While
     * epic exists the call does nothing, so there is one connection per session. The listener
     * adapter is attached before connect(). If no listener exists yet, addListener attaches one
     * later.
     */
    @Synchronized
    private fun startConnecting() {
        LogUtil.logError(TAG, "startConnecting ....webSocketUrl = $webSocketUrl")
        if (webSocketUrl.isNullOrEmpty()) {
            throw NullPointerException("wssConnectUrl not found, Create a pass in setWssConnectUrl(wssConnectUrl: String)")
        }
        LogUtil.logError(TAG, "startConnecting ....epic = $epic")
        if (epic != null) {
            LogUtil.logError(TAG, " epic abnormal transition state ")
            return
        }
        // This appends straight onto the base URL, so the base must already end with the
        // separator, giving "<base>session?sessionId=<id>". The result goes into this session's
        // webSocketConfig only, while webSocketUrl and the process-wide movingConfig keep the bare
        // base, so repeated connects and later TYMoving instances never append twice.
        val connectUrl = "$webSocketUrl" + "session?sessionId=" + sessionId
        webSocketConfig?.url = connectUrl
        if (epicContext == null) {
            epicContext = newEpicPaaS()
        }
        epic = Epic(mContext!!, sessionId, webSocketConfig!!, epicContext!!)
        LogUtil.logError(TAG, "startConnecting .... epicToMovingSDKImpl $epicToMovingSDKImpl  movingListener $movingListener ")
        if (epicToMovingSDKImpl == null && movingListener != null) {
            LogUtil.logError(TAG, "startConnecting ....")
            val impl = EpicToMovingSDKImpl(movingListener!!, this, scope, ioDispatcher)
            epicToMovingSDKImpl = impl
            epic?.setListener(impl)
        }
        epic?.connect()
        // The callback is what drives onCloseXboxALL, which tears down and logs in again.
        epic?.setCallback {
            onCloseXboxALL()
        }
        // A defensive copy is passed, so later clearing of speedData does not touch the list Epic
        // received.
        if (speedData != null) {
            epic?.setSpeedData(speedData!!.toMutableList<Any>())
        }

    }

    /**
     * updateControllerInfo() 更新控制器信息：
     *  这个方法会记录当前连接的手柄信息，包括手柄名称和 ID。
     */
    @Synchronized
    private fun updateControllerInfo() {
        LogUtil.logError("GameInput", "connectedControllers ${connectedControllers.size}")
        // Only logs. An id whose device is gone is skipped.
        for (deviceId in connectedControllers) {
            val device = inputManager.getInputDevice(deviceId)
            device?.let {
                LogUtil.logError("GameInput", "device.name ${device.name}, id  ${device.id}")
            }
        }
    }


    /**
     * Copies the settings into MovingGameDefaultConfig and movingConfig. The 1920×1080 defaults
     * are overwritten by RTC_WIDTH and RTC_HEIGHT a few lines later, and virtualConfig is first
     * set to false and then to tyConfig.virtualConfig.
     */
    fun TYConfig(tyConfig: TYConfig) {
        // 调整默认视频的最大分辨率
        MovingGameDefaultConfig.setVideoWidth("1920")
        MovingGameDefaultConfig.setVideoHeight("1080")
        movingConfig?.virtualConfig = false
        this.tyConfig = tyConfig
        MovingGameDefaultConfig.setRoomId(tyConfig.gameName)
        MovingGameDefaultConfig.setServerPort(tyConfig.maxBitrate)
        MovingGameDefaultConfig.setDefaultStartBitrate(tyConfig.startBitrate)
        MovingGameDefaultConfig.setAppMode(tyConfig.SN)
        // 设置fps
        MovingGameDefaultConfig.setFrameRate(tyConfig.FPS.toString())
        movingConfig?.FPS = tyConfig.FPS
        // 设置userId, 用于标示
        MovingGameDefaultConfig.setUserId(tyConfig.branding)
        // 配置video
        MovingGameDefaultConfig.setVideoCodec(tyConfig.preferVideoCodec.value)
        movingConfig?.preferVideoCodec = tyConfig.preferVideoCodec
        MovingGameDefaultConfig.setVideoWidth(tyConfig.RTC_WIDTH)
        MovingGameDefaultConfig.setVideoHeight(tyConfig.RTC_HEIGHT)
        movingConfig?.branding = tyConfig.branding
        //摄像头
        movingConfig?.isCamera = tyConfig.isCamera
        //麦克风
        movingConfig?.isMicrophone = tyConfig.isMicrophone
        //测速
        movingConfig?.isVelocityMeasurement = tyConfig.isVelocityMeasurement
        movingConfig?.isAsynchronousSpeed = tyConfig.isAsynchronousSpeed
        // 异步测速：RTCSpeedManager 缓存的测速结果随认领（tsg）一起发送
        if (tyConfig.isAsynchronousSpeed) {
            val speedManager = RTCSpeedManager.initialize(mContext!!, 5, 30, System.currentTimeMillis() / 1000)
            speedManager.listener = object : SpeedManagerListener {
                override fun onSpeedResults(result: List<*>?) {
                    // Elements of other types are filtered out, and an empty result sends nothing.
                    result?.filterIsInstance<GetDatacenterListBean>()?.takeIf { it.isNotEmpty() }?.let { sendSpeedData(it.toMutableList()) }
                }
                override fun onSpeedList(speedtests: List<*>?) {}
                override fun onSpeedChanged(speed: RTCSpeedManager.Speed?) {}
            }
            speedManager.init()
        }
        movingConfig?.virtualConfig = tyConfig.virtualConfig
        movingConfig?.JITTER_MIN = tyConfig.JITTER_MIN
        movingConfig?.JITTER_MAX = tyConfig.JITTER_MAX
        movingConfig?.statisticsOperated = tyConfig.statisticsOperated
        movingConfig?.isAudioFocusRequest = tyConfig.isAudioFocusRequest
        //设置默认背景图
        movingConfig?.defaultGameBackgroundImage = tyConfig.defaultGameBackgroundImage
        //手柄震动配置
        movingConfig?.activateHandleVibration = tyConfig.activateHandleVibration
        movingConfig?.handleVibrationTime = tyConfig.handleVibrationTime
        movingConfig?.handleFailureDetection = tyConfig.handleFailureDetection
        movingConfig?.turnOnTabletMode = tyConfig.turnOnTabletMode
        movingConfig?.startGameName = tyConfig.startGameName
        movingConfig?.identity = tyConfig.identity
        movingConfig?.isXboxMouse = tyConfig.isXboxMouse
        movingConfig?.isScreenAdaptation = tyConfig.isScreenAdaptation
        movingConfig?.queueOptions = tyConfig.queueOptions
        movingConfig?.activeUserAudioFocus = tyConfig.activeUserAudioFocus
        movingConfig?.decoderOptimizations = tyConfig.decoderOptimizations
        movingConfig?.XboxNAutomaticReconnection = tyConfig.XboxNAutomaticReconnection
        movingConfig?.vibrationHandover = tyConfig.vibrationHandover


        // The stream type is rebuilt from scratch on every call: a camera state other than
        // NOT_ENABLED plus isMicrophone true gives "stream,cameray,soundy".
        MovingGameDefaultConfig.setStreamType("stream")
        if (tyConfig.isCamera != TYConfig.CameraState.NOT_ENABLED) {
            MovingGameDefaultConfig.setStreamType(MovingGameDefaultConfig.getStreamType() + ",cameray")
        }
        if (tyConfig.isMicrophone == true) {
            MovingGameDefaultConfig.setStreamType(MovingGameDefaultConfig.getStreamType() + ",soundy")
        }

        LogUtil.logError(TAG, "tyConfig$tyConfig")
        // The mouse overlay starts hidden, and onKeyDown toggles it later.
        coroutineScope.launch(Dispatchers.Main){
            movingGameView?.movingMouseviewLayout?.visibility = View.GONE
        }
    }

    /**
     * The first listener wins. If epic already exists its adapter is created here; otherwise
     * startConnecting creates it.
     */
    @Synchronized
    fun addListener(listener: TYMovingListener) {
        if (movingListener != null) {
            return
        }
        movingListener = listener
        if (epic != null) {
            val impl = EpicToMovingSDKImpl(
                movingListener!!, this, scope, ioDispatcher
            )
            epicToMovingSDKImpl = impl
            epic?.setListener(impl)
        }
    }

    /**
     * Rebuilds the set from every current device id, so it also drops ids whose removal events
     * were missed.
     */
    fun checkConnectedControllers() {
        connectedControllers.clear()
        val deviceIds = inputManager.inputDeviceIds
        for (deviceId in deviceIds) {
            if (isGameController(inputManager.getInputDevice(deviceId))) {
                connectedControllers.add(deviceId)
            }
        }
        updateControllerInfo()
    }

    fun cleanHandles() {
        // Only acts while isActionMoving is true.
        if (isActionMoving) epic?.disconnectPaas()
    }

    @Synchronized
    fun onMovingCloseALL() {
       try {
           tyConfig.startGameName = ""
           sessionId = ""
           startToken = ""
           authToken = ""
           renewToken = ""
           isActionMoving = false
           isHidyMoving = false
           onVirtuallyMouseListener = null
           rEvent = null
           activateRTCStreamingSDK = false
           isGame = false
           // Coroutines still pending in this scope, such as queued input, are cancelled.
           // loginRoom installs a new scope.
           operationScope.cancel()
           connectedControllers.clear()
           motionEventAction = null
           val state = MovingStatesSingleton()
           state.sdkState = MovingState.IDLE
           state.roomState = MovingRoomState.IDLE
           state.rtcState = MovingRTCState.IDLE
           epic?.updateStatesSingleton(state)
           closeJob?.cancel()
           speedData?.clear()
           isDestroyed.set(false)
           speedData = null
           // JITTER limits return to 30 and 150, whatever TYConfig() had set.
           movingConfig?.JITTER_MIN = 30
           movingConfig?.JITTER_MAX = 150
           LogUtil.flushFileStorage()
           LogUtil.logError(TAG, "websocket 被主动调用关闭了  -- TYMoving--- onMovingCloseALL ")
           try {
               // only this session's own pending replies: a newer session's stay
               if (epic?.isCurrent() == true) MessageScripAction.instance.messageMap?.clear()
           } catch (_: Exception) {

           }
           // View cleanup is posted to Main because this method can run on other threads, for
           // example from the IO coroutine in exitTheRoom.
           coroutineScope.launch(Dispatchers.Main) {
               movingGameView?.rtsLayout?.removeAllViews()
               movingGameView?.changeLoadingLayout()
               movingGameView?.movingMouseviewLayout?.visibility = View.GONE
           }
           epic?.disconnect()
           epic?.release()
           epicContext?.reset()
           epicContext = null
           // onDestroy destroys epic and unregisters the input device listener while epic is still
           // referenced.
           onDestroy()
           epic = null
           epicToMovingSDKImpl = null
           closePaaS()
           authToken = ""
           epicContext = null
           webSocketConfig?.url = ""
           // sessionId was emptied at the top and is rebuilt here, so getSessionId after a close
           // returns the next session's id.
           sessionId =
               AndroidDeviceUtils.getInstance()?.buildTraceId(mContext!!.packageName).toString()
           if (epicContext == null) {
               epicContext = newEpicPaaS()
           }
           scope.launch(ioDispatcher) {
               movingListener?.onHandleMovingMessage(MovingMessage.SDK_USER_EXIT, userDefinedExit)
           }
           // Runs after the listener notification has been queued on scope.
           scope.launch {
               finishMovingCloseAll()
           }
       }catch (_: Exception) {

       }


    }

    @Synchronized
    fun clearThePreviousData() {
        tyConfig.startGameName = ""
        sessionId = ""
        startToken = ""
        authToken = ""
        renewToken = ""
        isActionMoving = false
        isHidyMoving = false
        rEvent = null
        activateRTCStreamingSDK = false
        isGame = false
        operationScope.cancel()
        closeJob?.cancel()
        speedData?.clear()
        speedData = null
        movingConfig?.JITTER_MIN = 30
        movingConfig?.JITTER_MAX = 150
        LogUtil.flushFileStorage()
        LogUtil.logError(TAG, "-- TYMoving--- clearThePreviousData ")
        try {
            MessageScripAction.instance.messageMap?.clear()
        } catch (_: Exception) {

        }
        coroutineScope.launch(Dispatchers.Main) {
            movingGameView?.rtsLayout?.removeAllViews()
            movingGameView?.changeLoadingLayout()
            movingGameView?.movingMouseviewLayout?.visibility = View.GONE
        }

        val state = MovingStatesSingleton()
        state.sdkState = MovingState.IDLE
        state.roomState = MovingRoomState.IDLE
        state.rtcState = MovingRTCState.IDLE
        epic?.updateStatesSingleton(state)
        epic?.disconnect()
        epic?.release()
        onDestroy()
        epic = null
        closePaaS()
        authToken = ""
        epicContext = null
        webSocketConfig?.url = ""
        removeListener()
        sessionId =
            AndroidDeviceUtils.getInstance()?.buildTraceId(mContext!!.packageName).toString()
        // epicContext was just nulled, so a fresh EpicPaaS is always built here.
        if (epicContext == null) {
            epicContext = newEpicPaaS()
        }
        scope.launch {
            clearPreviousDataAsync()
        }
    }

    private fun finishMovingCloseAll(){


    }

    private fun clearPreviousDataAsync() {

    }

    /**
     * Unlike the close methods, it resets no state and builds no new session id. epicContext stays
     * null until loginRoom or startConnecting create one.
     */
    fun destroy() {
        LogUtil.logError(TAG, "websocket 被主动调用关闭了  -- TYMoving--- destroy ")
        epic?.disconnect()
        epic?.destroy()
        inputManager.unregisterInputDeviceListener(inputManagerListener)
        epic = null
        closePaaS()
        removeListener()
        authToken = ""
    }

    @Throws(InterruptedException::class)
    fun dynamicCameraSource(cameraState: TYConfig.CameraState) {
        epic?.setCameraState(cameraState)
    }

    /**
     * 退出流程 1
     *
     */
    @Synchronized
    fun exitTheRoom(userDefinedExit: String = "") {
        // The path depends on the state. If the room is joined and the websocket is connected, it
        // sends exit and arms the 2 s forced close. If the claim is queuing, it cancels the queue,
        // waits 1 s and then closes. Otherwise it closes at once.
        synchronized(Any) {
            exitingTheGame = true
            activateRTCStreamingSDK = false
            this.userDefinedExit = userDefinedExit
            LogUtil.logError(TAG, "websocket 被主动调用关闭了  -- TYMoving--- exitTheRoom ")
            val statesSingleton = Epic.getStatesSingleton()
            if (statesSingleton != null && statesSingleton.isInRoom() && epic != null && epic?.getConnectionControl()
                    ?.isConnected() == true
            ) {
                //websocket链接是正常的直接进行退出流程
                epic?.sendExitRoom()
                resetDelayTask()
                return
            }
            val claimState = epic?.getClaimControl()?.getState()
            if (claimState == ClaimState.QUEUING) {
                operationScope.launch {
                    epic?.getClaimControl()?.cancelQueue()
                    delay(1000)
                    onMovingCloseALL()
                }
            } else {
                onMovingCloseALL()
            }
        }
    }


    fun getSessionId(): String {
        LogUtil.logError(TAG, " 外部获取 sessionID = $sessionId")
        return sessionId
    }

    @Synchronized
    fun loginRoom(): String {
        synchronized(Any) {
            // A fresh scope replaces one cancelled by an earlier close, so input forwarding works
            // again.
            operationScope = MainScope()
            LogUtil.logError(TAG, "isGame   --- $isGame  movingListener $movingListener")
            if (isGame == true) {
                movingListener?.onHandleMovingMessage(MovingMessage.SDK_USER_NOT_EXIT_GAME, null);
            } else {
                activateRTCStreamingSDK = true
                userDefinedExit = ""
                rEvent = null
                authToken = ""
                startToken = ""
                renewToken = ""
                if (epicContext == null) {
                    epicContext = newEpicPaaS()
                }
                connectedControllers.clear()
                initInputManager()
                isGame = true
                onVirtuallyMouseListener = object : MotionEventAction.OnVirtuallyMouseListener {
                    override fun onMotionEvent(motionEvent: MotionEvent) {
                        Log.e("aasd-", "----22222----")
                        movingGameView?.dispatchTouchEvent(motionEvent)
                    }
                }
                isDestroyed.set(false)
                val action = MotionEventAction()
                action.setOnVirtuallyMouseListener(onVirtuallyMouseListener)
                motionEventAction = action
                // When Epic has no singleton, a new MovingStatesSingleton is used instead.
                val statesSingleton = obtainSDKStatus()
                val roomState = statesSingleton?.roomState
                val sdkState = statesSingleton?.sdkState
                LogUtil.logError(TAG, "roomState   --- $roomState")
                when (roomState) {
                    // Nothing is connected yet, so a new Epic is built.
                    MovingRoomState.IDLE -> {
                        startConnecting()
                    }

                    // After a successful reconnect, only a pending start-game request is reported
                    // again.
                    MovingRoomState.WSS_RECONNECTION_SUCCESS -> {
                        sdkState?.let {
                            when (it) {
                                MovingState.SDK_START_GAME_DATA -> {
                                    movingListener?.onHandleMovingMessage(
                                        MovingMessage.SDK_START_GAME_DATA, null
                                    )
                                }

                                else -> {

                                }
                            }
                        }
                    }

                    // Checks the websocket twice, 200 ms apart. If connected, reawaken re-sends
                    // the pending message. Otherwise the state is reset to IDLE, the old epic is
                    // dropped and a fresh connection is opened.
                    MovingRoomState.WSS_CONNECT_SUCCESS -> {
                        coroutineScope.launch(Dispatchers.IO) {
                            // 检测websocket 是否处于连接中
                            var isConnect = epic?.getConnectionControl()?.isConnected()?:false
                            LogUtil.logError(TAG, "进入其他流程 请先检测websocket 是否处于连接中 $isConnect")
                            if (isConnect) {
                                reawaken(sdkState!!)
                            } else {
                                delay(200)
                                isConnect = epic?.getConnectionControl()?.isConnected()?:false
                                if (isConnect) {
                                    reawaken(sdkState!!)
                                } else {
                                    LogUtil.logError(TAG, "清理状态重新开始 $isConnect")
                                    // 清理状态重新开始
                                    val state = MovingStatesSingleton()
                                    state.sdkState = MovingState.IDLE
                                    state.roomState = MovingRoomState.IDLE
                                    state.rtcState = MovingRTCState.IDLE
                                    epic?.updateStatesSingleton(state)
                                    epic?.disconnect()
                                    epic?.release()
                                    epic = null
                                    epicToMovingSDKImpl = null
                                    delay(20)
                                    startConnecting()
                                }
                            }
                        }
                    }

                    else -> {
                        // Same two checks as above, but a live connection is left alone without
                        // any message, and only a dead one is torn down and reconnected.
                        coroutineScope.launch(Dispatchers.IO) {
                            var isConnect = epic?.getConnectionControl()?.isConnected()?:false
                            LogUtil.logError(TAG, "else的分支 进入其他流程 请先检测websocket 是否处于连接中 $isConnect")
                            if (isConnect) {

                            } else {
                                delay(200)
                                isConnect = epic?.getConnectionControl()?.isConnected()?:false
                                if (isConnect) {

                                } else {
                                    LogUtil.logError(TAG, "清理状态重新开始 $isConnect")
                                    // 清理状态重新开始
                                    val state = MovingStatesSingleton()
                                    state.sdkState = MovingState.IDLE
                                    state.roomState = MovingRoomState.IDLE
                                    state.rtcState = MovingRTCState.IDLE
                                    epic?.updateStatesSingleton(state)
                                    epic?.disconnect()
                                    epic?.release()
                                    epic = null
                                    epicToMovingSDKImpl = null
                                    delay(20)
                                    startConnecting()
                                }
                            }
                        }
                    }

                }
            }
        }
        // These lines run even when isGame was already true, so a repeated call returns the
        // existing sessionId.
        movingConfig?.sessionId = sessionId
        movingConfig?.gameId = tyConfig.gameName
        exitingTheGame = false
        return sessionId
    }


    @Synchronized
    fun onGenericMotionEvent(event: MotionEvent?): Boolean? {
        if (operationIdentifier) {
            if (movingGameView?.movingMouseviewLayout != null && movingGameView?.movingMouseviewLayout?.visibility == View.VISIBLE) {
                movingGameView?.movingMouseview?.handleMouseMove(event)
            } else {
                // The copy is needed because the framework recycles the original event once
                // dispatch returns, while the send runs later on inputDispatcher.
                val eventCopy = event?.let { MotionEvent.obtain(it) }
                operationScope.launch(inputDispatcher) {
                    epic?.onGenericMotionEvent(eventCopy)
                }
            }
            return true
        }
        return false
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? {
        if (operationIdentifier) {
            // 107: KEYCODE_BUTTON_THUMBR，切换鼠标视图
            if (tyConfig.isXboxMouse && keyCode == 107) {
                if (movingGameView?.movingMouseviewLayout != null) {
                    if (movingGameView?.movingMouseviewLayout?.visibility == View.GONE) {
                        movingGameView?.movingMouseviewLayout?.visibility = View.VISIBLE
                    } else {
                        movingGameView?.movingMouseviewLayout?.visibility = View.GONE
                    }
                }
            }
            if (movingGameView?.movingMouseviewLayout != null && movingGameView?.movingMouseviewLayout?.visibility == View.VISIBLE) {
                movingGameView?.movingMouseview?.handleKeyEvent(keyCode, event)
            } else {
                // Key events are queued on the single-thread inputDispatcher, so down and up keep
                // their order.
                operationScope.launch(inputDispatcher) {
                    epic?.onKeyDown(keyCode, event)
                }
            }
            return true
        }
        return false
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean? {
        if (operationIdentifier) {
            // While the mouse overlay is visible, key-ups are consumed and not sent anywhere.
            if (movingGameView?.movingMouseviewLayout != null && movingGameView?.movingMouseviewLayout?.visibility == View.VISIBLE) {

            } else {
                operationScope.launch(inputDispatcher) {
                    epic?.onKeyUp(keyCode, event)
                }
            }
            return true
        }
        return false
    }

    fun onPause() {
        epic?.onPause()
    }

    fun onResume() {
        epic?.onResume()
    }

    fun removeListener() {
        // Clears the listener so that addListener accepts a new one.
        movingListener = null
        epicToMovingSDKImpl = null
    }

    fun respondToInsertHandles(keyCode: Int, event: KeyEvent?, deviceIdP1: Int, deviceIdP2: Int) {
        // Only the first event after a login or close is forwarded. Later calls are ignored until
        // rEvent is reset. The check and the send run under the Any lock on IO.
        operationScope.launch(Dispatchers.IO) {
            synchronized(Any) {
                LogUtil.logError(TAG, "respondToInsertHandles $keyCode , p1 2 $deviceIdP1 $deviceIdP2  , $event")
                if (rEvent == null) {
                    rEvent = event
                    epic?.respondToInsertHandles(keyCode, event, deviceIdP1, deviceIdP2)
                }
            }
        }
    }

    /**
     * sendAuthMessage 方法是供外部调用的接口，用于向 WebSocket 服务器发送 authToken。
     */
    fun sendAuthMessage(authToken: String) {
        LogUtil.logDebug(TAG, "sendAuthMessage")
        // The first token is sent at once. If the websocket is not connected yet, the same token
        // is sent once more after 1 s.
        if (this.authToken.isEmpty()) {
            this.authToken = authToken
            epic?.sendAuthMessage(authToken)
            MainScope().launch(Dispatchers.IO){
              var isConnect = epic?.getConnectionControl()?.isConnected()?:false
                LogUtil.logDebug(TAG, "isConnect = $isConnect")
                if (isConnect) return@launch
               delay(1000)
               epic?.sendAuthMessage(authToken)
           }
        }
    }

    /**
     * 外部传入码率数据
     */
    fun sendBitrateMonica(payload: String) {
        // Monitoring data is sent only while isActionMoving is true.
        if (isActionMoving) {
            epic?.sendBitrateMonica(payload)
        }
    }

    /**
     * 外部传入帧率
     */
    fun sendFpsMonica(payload: String) {
        if (isActionMoving) {
            epic?.sendFpsMonica(payload)
        }
    }

    fun sendRenewGame(renewToken: String) {
        // The token is stored even when it is not forwarded.
        this.renewToken = renewToken
        if (startToken.isNotEmpty()) {
            LogUtil.logError(TAG, "startToken is existence")
            epic?.sendRenewGame(renewToken)
        } else {
            LogUtil.logError(TAG, "startToken is null")
        }
    }

    fun sendSpeedData(speedData: MutableList<GetDatacenterListBean>) {
        // Stored so that the next startConnecting also receives it.
        this.speedData = speedData
        // a session already connected takes them into its next claim
        epic?.setSpeedData(speedData.toMutableList<Any>())
    }

    /**
     * 文本输入
     */
    fun sendTextInputUnicodeMonica(payload: String) {
        if (isActionMoving) {
            epic?.sendTextInputUnicodeMonica(payload)
        }
    }
    /**
     * http请求框架
     *
     * 自定义OKHttp客户端
     *
     */
    fun setOKT(client: OkHttpClient?) {
        // A null client leaves the current NetworkManager client unchanged.
        if (client != null) {
            NetworkManager.setOkHttpClient(client)
        }
    }


    fun setSpeakerMute(mute: Boolean) {
        epic?.setSpeakerMute(mute)
    }

    fun setTurnService(turnService: String) {
        // Any failure while parsing the JSON is rethrown as NullPointerException with a fixed
        // message. A null parse result is ignored.
        try {
            val getDatacenterListBean = GetDatacenterListBean.parseDatacenter(JSONObject(turnService))
            LogUtil.logError(TAG, "用户回设turn $turnService")
            if (getDatacenterListBean != null) {
                epic?.setDatacenter(getDatacenterListBean);
            }
        } catch (e: java.lang.Exception) {
            throw NullPointerException("turnService there is an issue with the settings please check")
        }
    }


    fun setVolumeAudioMixing(volume: Double) {
        epic?.setVolume(volume)
    }

    fun setWssConnectUrl(wssConnectUrl: String) {
        // Takes effect at the next startConnecting, which builds webSocketConfig.url from it.
        webSocketUrl = wssConnectUrl
    }

    fun startGames(startToken: String, movingGameView: TYMovingGameView) {
        // The token and view are stored before the empty check, so an empty token still replaces
        // the view before the exception is thrown.
        this.startToken = startToken
        this.movingGameView = movingGameView
        if (startToken.isEmpty()) {
            throw NullPointerException("startToken not found, please call startgames to pass in")
        }
        this.movingGameView?.cacheImages()
        // Hands the view the MotionEventAction that loginRoom created.
        this.movingGameView?.movingMouseview?.motionEventAction = motionEventAction
        epic?.startGames(startToken, movingGameView)
    }

    /**
     * Both close methods call this too, so the device listener is unregistered on every teardown.
     */
    fun onDestroy() {
        epic?.destroy()
        inputManager.unregisterInputDeviceListener(inputManagerListener)
    }

    /**
     * Returns null when there is no epic.
     */
    fun occupationCamera(): TYConfig.CameraState? = epic?.occupationCamera()


    /**
     * 获取支持的 video 设备
     */
    fun getAvailableCameras(): MutableList<TYConfig.CameraState>? = epic?.getAvailableCameras()


    /**
     * 获取公网turn地址
     */
    fun getPublicNetworkTurnAddress(): String {
        // Returns an empty string when there is no epic or the call throws.
        var turnAddress = ""
        try {
            if (epic != null) turnAddress = epic!!.getPublicNetworkTurnAddress()
        } catch (_: java.lang.Exception) {

        }
        return turnAddress
    }

    /**
     *  获取音频设备列表
     */
    fun audioDevicesList(): MutableList<AudioDevicesBean> {
        // Returns an empty list when there is no epic or it returns null.
        return epic?.getGlamorganList()?: mutableListOf();
    }

    fun obtainSDKStatus(): MovingStatesSingleton? {
        // Callers always get a singleton back, never null.
        return Epic.getStatesSingleton()?: MovingStatesSingleton()
    }

    // 将音频设备强制转移
    fun mandatoryAppAudio() {
        epic?.mandatoryAppAudio()
    }
    // 手动进行重连
    fun manuallyReconnect() {
        epic?.manuallyReconnect()
    }
    // 清理用户操作计时
    fun clearUserOperationTiming() {
        // Delegates to epic's user idle timer and does nothing when there is no epic.
        epic?.stopUserIdleTimer()
    }

}
