/*
 * Wraps a WebSocketManager and a MessageDispatcher so that socket state callbacks are relayed to
 * an optional ISocketReceiveState and messages on the connection channel become auth-token results
 * for an IConnectionControl listener. Instances come only from Builder.build(). The constructor
 * copies every builder value and then runs init(). init() hands the config and this object to the
 * socket manager and registers a producer on the dispatcher, which sends each parsed AuthTokenBean
 * to the listener set through setControlListener. destroy() nulls the socket manager, so connect,
 * resume and isConnected find none afterwards.
 */
package com.veltetro.movingrtc.epic.connection

import android.text.TextUtils
import com.veltetro.movingrtc.bean.AuthTokenBean
import com.veltetro.movingrtc.interfaces.connection.IConnectionControl
import com.veltetro.movingrtc.interfaces.dispatcher.IProducerMessage
import com.veltetro.movingrtc.interfaces.dispatcher.ISocketReceiveState
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.socket.data.msgpacke.encode.MessagePackeEncodeServicesUtils
import com.veltetro.movingrtc.socket.dispatcher.MessageDispatcher
import com.veltetro.movingrtc.socket.websocket.WebSocketManager
import com.veltetro.movingrtc.socket.websocket.config.WebSocketConfig
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.OkioCompat
import org.json.JSONObject

/**
 * T is used only as the type argument of the IProducerMessage that init() registers on the
 * dispatcher.
 */
class ConnectionControl<T> private constructor(builder: Builder<T>) :
    ISocketReceiveState {

    private val tag = ConnectionControl::class.java.name

    private var socketManager: WebSocketManager?
    private var config: WebSocketConfig?
    private var sessionId: String?
    private val appId: String?
    private var token: String?
    private val dispatcher: MessageDispatcher?

    private var receiveState: ISocketReceiveState?
    private var pingInterval: Long = 5
    private var heartbeatInterval: Long = 5
    private var reconnectInterval: Long = 10
    private var maxReconnectCount: Int = 10
    private var connectTimeout: Int = 5000

    private var controlListener: IConnectionControl? = null

    /**
     * Holds the last auth bean. init() sets it to an empty bean, each message that parses replaces
     * it, and reset() clears it.
     */
    private var authTokenBean: AuthTokenBean? = null

    init {
        this.sessionId = builder.getSessionId()
        this.appId = builder.getAppId()
        this.config = builder.getConfig()
        this.token = builder.getToken()
        // The builder has no setters for these five values, so they always come out as its
        // defaults: 5, 5, 10, 10 and 5000.
        this.pingInterval = builder.getPingInterval()
        this.heartbeatInterval = builder.getHeartbeatInterval()
        this.reconnectInterval = builder.getReconnectInterval()
        this.maxReconnectCount = builder.getMaxReconnectCount()
        this.connectTimeout = builder.getConnectTimeout()
        this.socketManager = builder.getSocketManager()
        this.receiveState = builder.getReceiveState()
        this.dispatcher = builder.getDispatcher()
        // Runs last because it reads socketManager, config and dispatcher, which must already be
        // assigned.
        init()
    }

    class Builder<T> {
        private var config: WebSocketConfig? = null
        private var sessionId: String? = null
        private var appId: String? = null
        private var token: String? = null
        private var pingInterval: Long = 5
        private var heartbeatInterval: Long = 5
        private var reconnectInterval: Long = 10
        private var maxReconnectCount: Int = 10
        private var connectTimeout: Int = 5000

        private var socketManager: WebSocketManager? = null
        private var receiveState: ISocketReceiveState? = null

        private var dispatcher: MessageDispatcher? = null

        fun getDispatcher() = dispatcher

        fun getSessionId() = sessionId

        fun getAppId() = appId

        fun getConfig() = config

        fun getToken() = token

        fun getPingInterval() = pingInterval

        fun getHeartbeatInterval() = heartbeatInterval

        fun getReconnectInterval() = reconnectInterval

        fun getMaxReconnectCount() = maxReconnectCount

        fun getConnectTimeout() = connectTimeout

        fun getSocketManager() = socketManager

        fun getReceiveState() = receiveState

        fun setSessionId(sessionId: String?): Builder<T> {
            this.sessionId = sessionId
            return this
        }

        fun setAppId(appId: String?): Builder<T> {
            this.appId = appId
            return this
        }

        fun setConfig(config: WebSocketConfig?): Builder<T> {
            this.config = config
            return this
        }

        fun setToken(token: String?): Builder<T> {
            this.token = token
            return this
        }

        fun setSocketManager(socketManager: WebSocketManager?): Builder<T> {
            this.socketManager = socketManager
            return this
        }

        fun setReceiveState(receiveState: ISocketReceiveState?): Builder<T> {
            this.receiveState = receiveState
            return this
        }

        fun setDispatcher(dispatcher: MessageDispatcher?): Builder<T> {
            this.dispatcher = dispatcher
            return this
        }

        /**
         * Returns null when token or appId is null or empty, or when socketManager or dispatcher
         * is null. A token of "" therefore yields null, while a null config is accepted.
         */
        fun build(): ConnectionControl<T>? {
            return if (TextUtils.isEmpty(token) || TextUtils.isEmpty(appId) ||
                socketManager == null || dispatcher == null
            ) {
                null
            } else ConnectionControl(this)
        }
    }

    private fun init() {
        if (socketManager == null) {
            //抛出异常 告诉开发应用 相关参数没有设置
            LogUtil.logError("ConnectionControl", "webSocketManager is null")
            throw NullPointerException("webSocketManager is null")
        } else {
            // With a null config, initialize is skipped and the socket manager never receives this
            // object as its state callback.
            if (config != null) {
                socketManager?.initialize(config!!, this)
            }
        }

        // build() rejects a null dispatcher, so this assertion holds for every instance the
        // builder makes.
        dispatcher!!.addConnectionProducer(
            object : IProducerMessage<T> {


                override fun onConsumerReady(messageConsumer: MessageConsumer) {
                    LogUtil.logDebug(tag, "连接中心的消息 成功 data = $messageConsumer")
                    messageConsumer.data?.let {
                        // A JSON or parse failure is reported to the listener as a connection
                        // error.
                        try {
                            // The payload is turned into a String before parsing, so whatever data
                            // holds must print as JSON text.
                            val jsonObject = JSONObject(it.toString())
                            authTokenBean = AuthTokenBean.parse(jsonObject)
                        } catch (e: Exception) {
                            getControlListener()?.onConnectionError(e)
                            return
                        }
                    }
                    // When data is null the listener gets the stored bean, if there is one.
                    // After reset() has set authTokenBean to null, the listener is not called.
                    getControlListener()?.let {
                        authTokenBean?.let { bean -> it.onAuthTokenReceived(bean) }
                    }
                }

                override fun onError(data: Any?) {
                    LogUtil.logDebug(tag, "连接中心的消息 失败 data = $data")
                    getControlListener()?.let {
                        it.onConnectionError(data)
                    }
                }
            }
        )

        // This comes after producer registration, so a message with null data that arrives before
        // any parse delivers this empty bean.
        authTokenBean = AuthTokenBean()
    }

    /**
     * Each state callback forwards to receiveState; once destroy() has nulled it, callbacks are
     * dropped.
     */
    override fun onStateMessage(message: String) {
        receiveState?.onStateMessage(message)
    }

    override fun onStateCode(errorStateCode: Int) {
        receiveState?.onStateCode(errorStateCode)
    }

    override fun onOpen() {
        receiveState?.onOpen()
    }

    override fun onClose() {
        receiveState?.onClose()
    }

    override fun onSocketFailure() {
        LogUtil.logDebug("ReconnectControl", "onReconnect --  $receiveState")
        receiveState?.onSocketFailure()
    }


    fun setControlListener(controlListener: IConnectionControl?) {
        this.controlListener = controlListener
    }

    /**
     * 发送AUTH_TOKEN 消息
     */
    fun sendAuthToken(authToken: String) {
        // If getInstance() or sendAuthMessage returns null, the assertion below throws a
        // NullPointerException.
        val sendAuthMessage =
            MessagePackeEncodeServicesUtils.getInstance()?.sendAuthMessage(authToken)
        dispatcher?.sendData(OkioCompat.toByteString(sendAuthMessage!!))
    }

    /**
     * 去连接
     */
    fun connect() {
        // After destroy() the manager is null: a new config is built, but the safe call below does
        // nothing, so no connection starts.
        if (socketManager == null) {
            LogUtil.logError(tag, " webSocketManager is null ")
            config = WebSocketConfig()
        }
        socketManager?.connect()
    }

    /**
     * 主动断开链接
     */
    fun destroy() {
        // receiveState is cleared before close(), so state callbacks from this point on are not
        // forwarded.
        dispatcher?.release()
        receiveState = null
        LogUtil.logError(tag, "websocket 被主动调用关闭了  -- ConnectionControl--- destroy ")
        socketManager?.close()
        socketManager?.release()
        config = null
        socketManager = null
    }

    /**
     * 获取连接的接口
     */
    fun getControlListener() = controlListener
    /**
     * 是否连接
     */
    fun isConnected() = socketManager?.isConnected()

    /**
     * 清楚无效的 信息 以便 重新连接
     **/
    fun reset() {
        // sessionId and token become empty strings rather than null.
        sessionId = ""
        token = ""
        authTokenBean = null
    }

    /***
     * 恢复 connect
     *
     */
    fun resume() {
        socketManager?.resume()
    }
}
