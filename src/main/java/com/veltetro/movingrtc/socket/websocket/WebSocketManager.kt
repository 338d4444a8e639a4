/*
 * Owns one OkHttp websocket at a time: initialize builds the client and a single-thread scheduler,
 * connect and resume reach open, and incoming text and binary frames go to every registered
 * receiver. The connected and connecting flags gate open and send, and onOpen and lost ignore any
 * socket but the current one, so a replaced socket cannot change them. Before the first successful
 * open, failures retry through scheduleRetry; after it, a loss is only reported and reopening
 * waits for resume. initialize must come first, since open quietly returns without a url or
 * client.
 */
package com.veltetro.movingrtc.socket.websocket

import com.veltetro.movingrtc.interfaces.dispatcher.ISocketReceiveMessage
import com.veltetro.movingrtc.interfaces.dispatcher.ISocketReceiveState
import com.veltetro.movingrtc.socket.websocket.config.WebSocketConfig
import com.veltetro.movingrtc.utils.LogUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 信令 websocket（okhttp）。
 *
 * 状态回调按 Epic 的读法发出：首次连上 onClose()（连接成功），重连连上 onOpen()（重连成功），
 * 首次连接失败 onStateMessage(原因)，自动重连次数用尽 onStateCode(次数)，已连上后断开 onSocketFailure()（交给重连控制）。
 * 时间取自 WebSocketConfig（毫秒）：connectTimeout 连接超时，heartbeatInterval 心跳，reconnectInterval 重连间隔，
 * closeTimeout 主动关闭后等待对端的时间；maxRetries 为首次连接失败时的自动重连次数。
 */
class WebSocketManager {
    private val tag = WebSocketManager::class.java.simpleName

    private var config: WebSocketConfig? = null
    private var stateListener: ISocketReceiveState? = null
    /**
     * Iterates over a snapshot, so addReceiver during a dispatch from OkHttp's thread does not
     * break the forEach.
     */
    private val receivers = CopyOnWriteArrayList<ISocketReceiveMessage>()
    private var client: OkHttpClient? = null
    private var webSocket: WebSocket? = null
    private var scheduler: ScheduledExecutorService? = null

    @Volatile
    private var connected = false
    @Volatile
    private var connecting = false
    /** 是否曾经连上过：之后的连上算重连成功 */
    private var everConnected = false
    /** 主动关闭后不再重连 */
    @Volatile
    private var closedByUser = false
    /**
     * Counts retries since connect or the last onOpen; zero versus above zero picks the report in
     * scheduleRetry.
     */
    private var retries = 0

    fun initialize(config: WebSocketConfig, state: ISocketReceiveState) {
        this.config = config
        this.stateListener = state
        // A read timeout of 0 means none, so a quiet socket is not dropped; a dead peer is caught
        // by the ping interval instead.
        client = OkHttpClient.Builder()
            .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
            .pingInterval(config.heartbeatInterval, TimeUnit.MILLISECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
        if (scheduler == null) scheduler = Executors.newSingleThreadScheduledExecutor()
    }

    fun addReceiver(receiver: ISocketReceiveMessage) {
        if (!receivers.contains(receiver)) receivers.add(receiver)
    }

    /**
     * Resets retries for a full maxRetries budget and clears closedByUser so an earlier close no
     * longer blocks retries.
     */
    @Synchronized
    fun connect() {
        closedByUser = false
        retries = 0
        open()
    }

    /** 断线后再次连接（由 ReconnectControl 驱动） */
    @Synchronized
    fun resume() {
        closedByUser = false
        if (!connected) open()
    }

    @Synchronized
    private fun open() {
        val url = config?.url
        val okClient = client
        if (url.isNullOrEmpty() || okClient == null || connected || connecting) return
        connecting = true
        LogUtil.logDebug(tag, "connect $url")
        webSocket = okClient.newWebSocket(Request.Builder().url(url).build(), SocketListener())
    }

    fun isConnected(): Boolean = connected

    fun send(bytes: ByteString): Boolean = connected && webSocket?.send(bytes) == true

    fun close() {
        // Set first, even with no socket yet, so the lost from this close and any retry already
        // scheduled both stop without reopening.
        closedByUser = true
        val socket = webSocket ?: return
        connected = false
        connecting = false
        socket.close(1000, "close")
        // 对端未在 closeTimeout 内完成关闭握手时直接断开
        scheduler?.schedule({ socket.cancel() }, config?.closeTimeout ?: 0L, TimeUnit.MILLISECONDS)
    }

    /**
     * close runs while the scheduler still exists so the forced cancel is queued; a scheduled
     * executor still runs delayed tasks after shutdown by default.
     */
    fun release() {
        close()
        receivers.clear()
        stateListener = null
        scheduler?.shutdown()
        scheduler = null
        client?.dispatcher?.executorService?.shutdown()
        client = null
        webSocket = null
    }

    /**
     * Only failures before any successful open arrive here. With autoReconnect and maxRetries 3,
     * failures one to three each schedule an open, the fourth finds retries at 3 and reports
     * onStateCode(3); with maxRetries 0 the first failure reports onStateMessage(reason).
     */
    private fun scheduleRetry(reason: String) {
        val cfg = config ?: return
        if (cfg.autoReconnect && retries < cfg.maxRetries) {
            retries++
            scheduler?.schedule({ if (!closedByUser) open() }, cfg.reconnectInterval, TimeUnit.MILLISECONDS)
        } else if (retries > 0) {
            stateListener?.onStateCode(retries)
        } else {
            stateListener?.onStateMessage(reason)
        }
    }

    private inner class SocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (webSocket !== this@WebSocketManager.webSocket) return
            connecting = false
            connected = true
            retries = 0
            if (everConnected) stateListener?.onOpen() else stateListener?.onClose()
            everConnected = true
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            receivers.forEach { it.onBinaryMessage(bytes) }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            receivers.forEach { it.onTextMessage(text) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            lost(webSocket, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            lost(webSocket, t.message ?: t.javaClass.simpleName)
        }

        private fun lost(socket: WebSocket, reason: String) {
            if (socket !== this@WebSocketManager.webSocket) return
            val wasConnected = connected
            connected = false
            connecting = false
            LogUtil.logDebug(tag, "websocket lost: $reason")
            if (closedByUser) return
            // everConnected also catches a reopen from resume that fails before onOpen, so it is
            // reported rather than counted as a retry.
            if (wasConnected || everConnected) {
                stateListener?.onSocketFailure()
            } else {
                scheduleRetry(reason)
            }
        }
    }
}
