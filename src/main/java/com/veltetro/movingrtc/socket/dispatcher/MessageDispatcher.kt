/*
 * Receives socket frames for one WebSocketManager and routes the decoded messages to one of three
 * module callers. bindSocket registers this object as a receiver. Each binary frame then becomes a
 * ByteBuffer, goes through a pooled Response into MessagePackeDecodeServices, and comes back
 * through dispatch. There MessageParser assigns a module type, and the original decoded object is
 * relayed to the matching caller's producers. Text frames are only logged. release clears the
 * socket and detaches all three callers.
 */
package com.veltetro.movingrtc.socket.dispatcher

import com.veltetro.movingrtc.bean.ErrorResponse
import com.veltetro.movingrtc.interfaces.decode.IResponseResult
import com.veltetro.movingrtc.interfaces.dispatcher.IProducerMessage
import com.veltetro.movingrtc.interfaces.dispatcher.ISocketReceiveMessage
import com.veltetro.movingrtc.interfaces.socket.Response
import com.veltetro.movingrtc.socket.action.MessageParser
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.socket.data.ModuleType
import com.veltetro.movingrtc.socket.data.msgpacke.decode.MessagePackeDecodeServices
import com.veltetro.movingrtc.socket.dispatcher.base.BaseModuleCaller
import com.veltetro.movingrtc.socket.websocket.WebSocketManager
import com.veltetro.movingrtc.socket.websocket.config.ResponseFactory
import com.veltetro.movingrtc.utils.LogUtil

import java.nio.ByteBuffer

import okio.ByteString

class MessageDispatcher : ISocketReceiveMessage {

    private var socketManager: WebSocketManager? = null

    /**
     * Holds the parser's result for the most recent dispatched message; release clears it.
     */
    private var lastMessage: Any? = null

    private val tag = MessageDispatcher::class.java.name

    private val connectionCaller = BaseModuleCaller<Any>()

    private val claimCaller = BaseModuleCaller<Any>()

    private val glamorganCaller = BaseModuleCaller<Any>()

    private val parser = MessageParser<Any>()

    /**
     * Both callbacks lead to dispatch, so the error path and the normal path are routed in the
     * same way.
     */
    private val decodeServices: MessagePackeDecodeServices = MessagePackeDecodeServices(object : IResponseResult<Any> {
        override fun onDecodeSuccess(result: Any?) {
            dispatch(result)
        }
        override fun onDecodeError(result: Any?) {
            dispatch(result)
        }
    })

    override fun onBinaryMessage(byteString: ByteString?) {
        LogUtil.logDebug(tag, "数据到了 消息中心 ByteArray = " + byteString)
        val dataBuffer = byteString?.let { toByteBuffer(it) }

        if (dataBuffer != null) {
            forwardBuffer(dataBuffer)
        }
    }

    override fun onTextMessage(message: String?) {
        LogUtil.logDebug(tag, "数据到了 消息中心 data = $message")
    }

    fun toByteBuffer(byteString: ByteString): ByteBuffer {
        // okio's toByteArray returns a copy of the bytes, and the buffer wraps that copy.
        return ByteBuffer.wrap(byteString.toByteArray())
    }

    fun release() {
        socketManager = null
        connectionCaller?.detach()
        claimCaller?.detach()
        glamorganCaller?.detach()
        lastMessage = null
    }

    /**
     * Returns null, not false, while no socket is bound.
     */
    fun isConnected(): Boolean? {
        return socketManager?.isConnected()
    }

    private fun dispatch(t: Any?) {
        val messageData = parser.dispatch(t)
        lastMessage = messageData
        // The cast follows the type of the input, so the parser is expected to return a
        // MessageConsumer for a consumer input and an ErrorResponse for any other input.
        val moduleType = if (t is MessageConsumer) {
            (messageData as MessageConsumer).moduleType
        } else {
            (messageData as ErrorResponse).moduleType
        }
        // A message whose module type cannot be found is logged and goes to no caller.
        if (moduleType == null) {
            LogUtil.logInfo(tag, "位置消息，特殊处理")
            return
        }
        when (moduleType) {
            ModuleType.CONNECTION_CLASS -> {
                // The caller gets the decoded object t rather than the parser's result.
                connectionCaller.relay(t)
            }
            ModuleType.CLAIM_CLASS -> {
                claimCaller.relay(t)
            }

            ModuleType.GLAMORGAN_CLASS -> {
                glamorganCaller.relay(t)
            }

            else -> {
            }
        }
    }

    private fun forwardBuffer(buffer: ByteBuffer) {
        val byteBufferResponse = ResponseFactory.obtainByteBufferResponse() as Response<ByteBuffer>
        // The buffer is set on the response before decoding is started.
        byteBufferResponse.onResponseSuccess(buffer)
        byteBufferResponse.onResponseDecoded(decodeServices)
    }

    fun sendData(data: ByteString?): Boolean {
        try {
            if (socketManager != null && data != null) {
                // Returns false when no socket is bound, when data is null, or when send throws;
                // otherwise it returns the manager's send result.
                return socketManager?.send(data) ?: false
            }
        } catch (e: Exception) {

        }
        return false
    }

    fun bindSocket(webSocketManager: WebSocketManager) {
        this.socketManager = webSocketManager
        // Without this registration, no frames reach onBinaryMessage.
        webSocketManager.addReceiver(this)
    }

    fun addClaimProducer(message: IProducerMessage<*>?) {
        // Producers added here receive the messages that dispatch maps to CLAIM_CLASS.
        claimCaller.attachProducer(message)
    }

    fun addConnectionProducer(message: IProducerMessage<*>?) {
        connectionCaller.attachProducer(message)
    }

    fun addGlamorganProducer(message: IProducerMessage<*>?) {
        glamorganCaller.attachProducer(message)
    }
}
