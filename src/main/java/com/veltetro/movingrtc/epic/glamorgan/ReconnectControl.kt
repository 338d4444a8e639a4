/*
 * Drives websocket and RTC recovery from a main-looper Handler that re-posts its own checks once a
 * second. Network callbacks set hasNetwork, and handleRtcDisconnect polls the connection. While
 * the socket is down it starts webSocketReconnection, which calls resume on each tick until
 * connected and then re-sends the auth token. Once connected, and with resendAuth set, it posts a
 * single RTC restart. heartbeatSocket counts socket ticks and at 60 posts MSG_CLOSE to notify the
 * Epic, while handleSdkState maps the saved SDK and RTC states onto these steps.
 */
package com.veltetro.movingrtc.epic.glamorgan

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.veltetro.movingrtc.epic.Epic
import com.veltetro.movingrtc.receiver.NetworkChangedReceiver.NetEventHandle
import com.veltetro.movingrtc.receiver.NetworkChangedReceiver.NetState
import com.veltetro.movingrtc.socket.data.MovingRTCState
import com.veltetro.movingrtc.socket.data.MovingRoomState
import com.veltetro.movingrtc.socket.data.MovingState
import com.veltetro.movingrtc.socket.data.MovingStatesSingleton
import com.veltetro.movingrtc.utils.LogUtil

/**
 * Implements NetEventHandle so the network receiver can feed it connectivity changes; when epic is
 * null, every epic call below is skipped.
 */
class ReconnectControl(epic: Epic?) : NetEventHandle {
    var epic: Epic? = epic
        private set

    /**
     * Starts false, so until the first onNetStateChanged every check only reschedules itself.
     */
    private var hasNetwork = false

    // WebSocket 重连次数
    var heartbeatSocket = 0

    // RTC 重连次数
    var heartbeatRtc = 0

    //重新发送Auth
    var resendAuth = true
    /**
     * Both accessors return resendAuth; the JvmName keeps the property's JVM getter from clashing
     * with the isResendAuth() function.
     */
    val isResendAuth: Boolean @JvmName("resendAuthValue") get() = resendAuth
    fun isResendAuth() = resendAuth
    var resendRtc = false
    val tag: String = ReconnectControl::class.java.name

    /**
     * One second between ticks, so 60 websocket attempts take about a minute before MSG_CLOSE is
     * posted.
     */
    private val reconnectDelayMillis = 1000

    private val MSG_WEBSOCKET_RECONNECT = 1
    private val MSG_CHECK_RTC = 2
    private val MSG_RTC_RECONNECT = 3
    private val MSG_CLOSE = 99

    private var handler: Handler?

    init {
        val mainLooper = Looper.getMainLooper()
        // Bound to the main looper, so every reconnect step runs on the main thread whatever
        // thread posted the message.
        handler = object : Handler(mainLooper) {
            override fun handleMessage(msg: Message) {
                LogUtil.logError(tag, "  handle 消息 ${msg.what}   ")
                when (msg.what) {
                    MSG_WEBSOCKET_RECONNECT -> webSocketReconnection()

                    MSG_CHECK_RTC -> {
                        handleRtcDisconnect()
                    }

                    MSG_RTC_RECONNECT -> {
                        LogUtil.logDebug(tag, " 进入RTC 重连状态")
                        reconnectRtc()
                    }

                    // Posted by either reconnect method once heartbeatSocket reaches 60; each
                    // further failing websocket tick posts it again.
                    MSG_CLOSE -> {
                        LogUtil.logError(tag, " webSocket 重试60次还是失败 直接关闭流程 ")
                        epic?.notifyConnectionEvent()
                    }
                }
            }
        }

    }

    override fun onNetStateChanged(netState: NetState?) {
        // Cleared first so that null, or any state not listed below, counts as offline.
        hasNetwork = false
        LogUtil.logDebug(tag, "netCode = $netState")
        when (netState) {
            NetState.NET_3G, NetState.NET_4G, NetState.NET_5G, NetState.NET_2G -> {
                hasNetwork = true
            }

            NetState.NET_WIFI -> {
                hasNetwork = true
            }

            NetState.NET_ETHERNET -> {
                hasNetwork = true
            }

            NetState.NET_UNKNOWN -> {
                hasNetwork = true
            }

            else -> {}
        }
    }

    @Synchronized
    fun handleRtcDisconnect() {
        LogUtil.logDebug(tag, "外部通知你 rtc断流了  isThereANetwork $hasNetwork")
        if (hasNetwork) {
            // Null when the Epic or its connectionControl is missing, which matches none of the
            // branches below and ends the polling loop.
            val connect = epic?.connectionControl?.isConnected()
            LogUtil.logDebug(
                tag,
                "当前状态  isConnect  $connect  HEARTBEAT_SOCKET $heartbeatSocket  resendAuth $resendAuth  resendRTC $resendRtc  HEARTBEAT_RTC  $heartbeatRtc"
            )
            // Only a check with heartbeatSocket at 0 starts the websocket loop; while that loop is
            // counting, this branch just re-checks a second later instead of starting another one.
            if (connect == false && heartbeatSocket == 0) {
                webSocketReconnection()
                handler?.sendEmptyMessageDelayed(
                    MSG_CHECK_RTC, reconnectDelayMillis.toLong()
                )
            } else if (connect == false && heartbeatSocket > 0) {
                handler?.sendEmptyMessageDelayed(
                    MSG_CHECK_RTC,
                    reconnectDelayMillis.toLong()
                )
            } else if (connect == true) {
                //这样就是 resend  auth请求 和 resend rtc
                if (!resendAuth) {
                    // Connected but resendAuth false keeps polling; with resendAuth true the RTC
                    // restart is posted only if none has run (heartbeatRtc 0) and none is pending
                    // (resendRtc false), otherwise polling stops here.
                    handler?.sendEmptyMessageDelayed(
                        MSG_CHECK_RTC,
                        reconnectDelayMillis.toLong()
                    )
                } else if (heartbeatRtc == 0 && !resendRtc) {
                    LogUtil.logError(tag, " 启动重连  ")
                    // Set before posting so a later check does not post a second restart;
                    // webSocketReconnection clears it again on success.
                    resendRtc = true
                    handler?.sendEmptyMessage(MSG_RTC_RECONNECT)
                }
            }
        } else {
            handler?.sendEmptyMessageDelayed(
                MSG_CHECK_RTC,
                reconnectDelayMillis.toLong()
            )
        }
    }

    /**
     * Always returns false. The SDK state decides which Epic step is replayed, then an IDLE or
     * reconnecting RTC state also runs handleRtcDisconnect.
     */
    fun handleSdkState(): Boolean {
        // Without the states singleton nothing is replayed.
        val singleton: MovingStatesSingleton = Epic.getStatesSingleton() ?: run {
            LogUtil.logDebug(tag, "数据处理异常")
            return false
        }
        val sdkState: MovingState? = singleton.getMovingState()
        val rtcState: MovingRTCState? = singleton.getRtcState()
        LogUtil.logError(tag, "SDK 状态 sdkState = $sdkState")
        LogUtil.logError(tag, "RTC 状态 rtcState = $rtcState")

        when (sdkState) {
            MovingState.SDK_IN_THE_QUEUE -> {
                LogUtil.logError(
                    tag,
                    "重启的业务逻辑 - 我还是排队状态 请你继续等待"
                )
                epic?.onAuthTokenSuccess()
            }
            MovingState.SDK_START_GAME_DATA -> {
                LogUtil.logError(
                    tag,
                    "重启的业务逻辑 - 还未通知用户请求stratToken"
                )
                epic?.notifyClaimSuccess()
            }
            MovingState.SDK_START_GAME_DATA_FAILED -> {
                LogUtil.logError(
                    tag,
                    "重启的业务逻辑 - 正在处于重试接口状态 与通知代码逻辑一样"
                )
                epic?.notifyClaimSuccess()
            }
            MovingState.RTC_PING_FAILED, MovingState.RTC_PING_MESSAGE_RETRY -> {
                LogUtil.logError(tag, "重启的业务逻辑 - ping 失败属于极度极端的异常恢复极致")
                epic?.reconnectGlamorgan()
            }
            MovingState.RTC_GLAMORGAN_SERVICE_FAILED,
            MovingState.RTC_SIGNALLING_SDP_FAILED,
            MovingState.RTC_SIGNALLING_ICE_FAILED -> {
                LogUtil.logError(tag, "重启的业务逻辑 - 这里都可以理解是信令过程失败 可以从新走glStop")
                handleRtcDisconnect()
            }
            MovingState.SDK_RENEW_TOKEN_DATA -> {
                LogUtil.logError(tag, "重启的业务逻辑 -你想外部发送续时请求但是外部没给你")
                epic?.handleMovingState(sdkState)
            }
            MovingState.SDK_RENEW_TOKEN_SEND_DATA -> {
                LogUtil.logError(tag, "重启的业务逻辑 - 但是你没有把这次数据给服务器")
                epic?.handleMovingState(sdkState)
            }
            MovingState.SDK_RENEW_TOKEN_SUCCESS -> {
                LogUtil.logError(tag, "重启的业务逻辑 - 本次成功了 啥也不需要")
                epic?.handleMovingState(sdkState)
            }

            MovingState.SDK_RENEW_TOKEN_FAILED -> {
                LogUtil.logError(tag, "重启的业务逻辑 - 本次续时异常了 重新请求")
                epic?.handleMovingState(sdkState)
            }

            else -> {}
        }


        when (rtcState) {
            MovingRTCState.IDLE -> {
                handleRtcDisconnect()
                return false
            }

            MovingRTCState.RTC_PREPARE_RECONNECTION -> {
                handleRtcDisconnect()
                return false
            }
            MovingRTCState.RTC_RECONNECTION -> {
                handleRtcDisconnect()
                return false
            }

            else -> {}
        }

        return false
    }

    /**
     * Clears queued ticks and drops the Epic, after which any later tick still runs but skips
     * every epic call; heartbeatSocket and resendRtc keep their values.
     */
    fun reset() {
        heartbeatRtc = 0
        handler?.removeCallbacksAndMessages(null)
        epic = null
    }

    fun reconnectRtc() {
        // Counted before the restart, so handleRtcDisconnect posts no further RTC restart until
        // heartbeatRtc is cleared by reset or setReconnectionState(STATE_NOT_RECONNECT).
        heartbeatRtc++
        LogUtil.logError(tag, "进入重要的 重连方法   ")
        epic?.glamorganControl?.restartRtc()

        // Tests the socket counter, not heartbeatRtc, so this path closes only when the websocket
        // loop has already reached 60.
        if (heartbeatSocket >= 60) {
            handler?.sendEmptyMessage(MSG_CLOSE)
        }
    }

    /**
     * WebSocket 重连机制
     */
    fun webSocketReconnection() {
        // Counted on every tick, including ticks without network, so about a minute offline also
        // reaches the limit of 60.
        heartbeatSocket++
        LogUtil.logDebug(
            tag,
            " webSocketReconnection 内部方法 当前次数 = $heartbeatSocket  当前网络 $hasNetwork"
        )
        if (hasNetwork) {
            val connectState = epic?.connectionControl?.isConnected()
            LogUtil.logDebug(tag, " 状态 = $connectState")
            // When not connected, resume is requested and the next tick is scheduled; a null
            // result (no Epic or connectionControl) falls into the success branch below.
            if (epic?.connectionControl?.isConnected() == false) {
                epic?.connectionControl?.resume()
                handler?.sendEmptyMessageDelayed(
                    MSG_WEBSOCKET_RECONNECT,
                    reconnectDelayMillis.toLong()
                )
            } else {
                Epic.getStatesSingleton()
                    ?.setRoomState(MovingRoomState.WSS_RECONNECTION_SUCCESS)
                LogUtil.logDebug(tag, " websocket  连接成功")
                resendRtc = false
                // Zeroing here also keeps the check for 60 below from firing after a success.
                heartbeatSocket = 0
                //重连成功后重新下发 authToken
                val token = epic?.authToken
                // The token is re-sent only when the Epic still holds one.
                if (token != null) {
                    epic?.setAuthToken(token)
                }
            }
        } else {
            //等待下次 网络来检查。
            handler?.sendEmptyMessageDelayed(
                MSG_WEBSOCKET_RECONNECT,
                reconnectDelayMillis.toLong()
            )
        }
        if (heartbeatSocket >= 60) {
            handler?.sendEmptyMessage(MSG_CLOSE)
        }
    }

    /** The reconnection state set by setReconnectionState. */
    var reconnectionState = STATE_NOT_RECONNECT
        private set

    /** Stops the pending websocket and RTC reconnect steps. */
    fun interrupt() {
        // Unlike reset, this leaves the counters, resendRtc and the Epic as they are.
        handler?.removeCallbacksAndMessages(null)
    }

    /** STATE_NOT_RECONNECT also clears the attempt counts so the next loop starts afresh. */
    fun setReconnectionState(state: Int) {
        // Other values only record the state; nothing in this class reads reconnectionState to
        // change its behaviour.
        reconnectionState = state
        if (state == STATE_NOT_RECONNECT) {
            heartbeatSocket = 0
            heartbeatRtc = 0
            resendRtc = false
        }
    }

    companion object {
        const val STATE_NOT_RECONNECT = 0
        const val STATE_RECONNECTING = 1
    }
}
