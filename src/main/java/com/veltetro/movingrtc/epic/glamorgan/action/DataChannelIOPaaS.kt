/*
 * Bridges a WebRTC DataChannel and two coroutine channels that each hold up to 20 arrays. Binary
 * messages arriving on the data channel are copied into incoming. A coroutine started at
 * construction drains outgoing and sends each array as a binary message. setChannel moves the
 * observer onto a new DataChannel, and the sender reads the current channel for each message.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

import com.veltetro.movingrtc.utils.LogUtil
import java.nio.ByteBuffer
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.webrtc.DataChannel

/**
 * dataChannel is volatile because setChannel may replace it while the sender coroutine reads it on
 * ioDispatcher.
 */
class DataChannelIOPaaS(
    @Volatile private var dataChannel: DataChannel,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher
) {
    val incoming =
        Channel<ByteArray>(
            20,
        )
    val outgoing =
        Channel<ByteArray>(
            20,
        )
    private val tag = DataChannelIOPaaS::class.java.name
    private val lock = Any()

    fun setChannel(channel: DataChannel) {
        dataChannel.unregisterObserver()
        dataChannel = channel
        dataChannel.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(amount: Long) {}
            override fun onMessage(buffer: DataChannel.Buffer?) {
                when {
                    // Text messages and null buffers are only logged. Each binary payload is
                    // copied out of its ByteBuffer, and trySendBlocking blocks this callback
                    // thread while incoming is full.
                    buffer != null && buffer.binary -> {
                        val byteArray = ByteArray(buffer.data.remaining())
                        buffer.data[byteArray]
                        val result = incoming.trySendBlocking(byteArray)
                        // A failed send, such as into a closed channel, is rethrown from the
                        // observer callback.
                        if (result.isFailure) {
                            throw result.exceptionOrNull()!!
                        }
                    }

                    else -> LogUtil.logDebug(tag, "onMessage with unknown data")
                }
            }

            override fun onStateChange() {
            }
        })
    }

    /**
     * This block runs after incoming, outgoing and tag are initialized, which the observer
     * registered here needs.
     */
    init {
        setChannel(dataChannel)
        coroutineScope.launch {
            withContext(ioDispatcher) {
                while (isActive) {
                    val data = outgoing.receive()
                    try {
                        val byteBuffer = DataChannel.Buffer(ByteBuffer.wrap(data), true)
                        // A message taken while the channel is not OPEN is dropped, not retried.
                        if (dataChannel.state() == DataChannel.State.OPEN) {
                            dataChannel.send(byteBuffer)
                        }
                    } catch (e: Exception) {
                        LogUtil.logError(tag, "send failed: ${e.message}")
                    }
                }
            }
        }
    }

    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtil.logError(tag, "协程未捕获异常: ${exception.message}")
        }
    }
}

/**
 * Formats one byte as two lowercase hex digits; for example, 10 becomes 0a.
 */
val toHex: (Byte) -> CharSequence = {
    "%02x".format(it)
}
