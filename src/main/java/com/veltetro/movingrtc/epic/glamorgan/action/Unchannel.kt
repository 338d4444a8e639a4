/*
 * Wraps two WebRTC data channels: outgoing packets get a Brpc header put in front and go out on
 * either channel, while binary messages arriving on the unreliable channel are queued in a bounded
 * channel and drained by a background coroutine. That coroutine copies each buffer, decodes its
 * header and, by opcode, either hands a sliced body to the ParseBodyListener or reports control
 * loss. The receive loop starts in the constructor, so messages handled before setListener is
 * called reach no listener. close() unregisters both observers, closes the queue and cancels the
 * loop's scope.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.utils.LogUtil
import glamorgan.hidy.Hidy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.io.Buffer
import kotlinx.io.readByteArray
import org.webrtc.DataChannel
import java.nio.ByteBuffer

class Unchannel(
    private val unordered: DataChannel,
    private val unreliable: DataChannel,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) {

    private val tag = Unchannel::class.java.name
    var parseBodyListener: ParseBodyListener? = null
        private set
    /**
     * Holds at most 20 buffers between the WebRTC callback thread and the consumer coroutine; once
     * close() closes it, receive() throws, which ends the loop.
     */
    val channel = Channel<ByteBuffer>(capacity = 20)

    /**
     * Owns the receive loop and every child coroutine it launches, so cancelling it in close()
     * stops all of them together.
     */
    private var scope = CoroutineScope(Dispatchers.Default)

    init {
        // This observer ignores every callback, so inbound data is taken only from the unreliable
        // channel.
        unordered.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(previousAmount: Long) {}

            override fun onStateChange() { }

            override fun onMessage(buffer: DataChannel.Buffer?) {}
        })
        unreliable.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(previousAmount: Long) {}

            override fun onStateChange() { }

            override fun onMessage(buffer: DataChannel.Buffer?) {
                val data = buffer?.data
                // Only binary messages are queued; text messages and null buffers are just logged.
                if (buffer != null && buffer.binary) {
                    // 队列已满时丢弃该包
                    channel.trySend(data!!)
                } else {
                    LogUtil.logDebug(tag, "onMessage with unknown data")
                }
            }
        })

        // Launches the consumer as soon as the object is built.
        startReceiving()
    }

    /**
     * Scratch array reused across messages; only the consumer coroutine reads into it, and
     * copyRemaining copies out of it before returning, so callers never hold it.
     */
    private val readBuffer = ByteArray(4096) // 预分配缓冲区用于读取

    /**
     * Returns a fresh array of the remaining bytes, reading through a duplicate so the caller's
     * position does not move. Example: a 100-byte message fills readBuffer[0..99] and copyOf(100)
     * returns a new 100-byte array, while a 5000-byte message exceeds 4096 and gets its own array.
     * As written it never returns null.
     */
    fun copyRemaining(buffer: ByteBuffer): ByteArray? {
        val bufferSlice = buffer.duplicate()
        val remaining = bufferSlice.remaining()

        return if (remaining <= readBuffer.size) {
            // 使用预分配的缓冲区
            bufferSlice.get(readBuffer, 0, remaining)
            readBuffer.copyOf(remaining)
        } else {
            // 需要重新分配（较少见情况）
            val tempArray = ByteArray(remaining)
            bufferSlice.get(tempArray)
            tempArray
        }
    }

    fun sendEvent(event: Hidy.DispatchEventMessage) {
        val bytes = event.toByteArray()
        sendPacket(bytes, false)
    }

    /**
     * Frames data as one header followed by the payload and sends it as one binary message;
     * useUnreliable picks the unreliable channel, otherwise the unordered one. The length field is
     * the payload size, so a 12-byte event gets length 12.
     */
    fun sendPacket(data: ByteArray, useUnreliable: Boolean) {
        val channel = if (useUnreliable) unreliable else unordered
        // 包头（根据协议规范）
        val header = Brpc.Header(
            Brpc.PacketStatus.Notify.value,  // 操作码
            data.size.toUInt(), // 数据长度
            1373044737u
        )
        // The header is encoded into buffer and the payload is written to the sink encode returns;
        // readByteArray then drains buffer into one array.
        val buffer = kotlinx.io.Buffer()
        Brpc.encode(header, buffer).write(data)

        channel.send(
            DataChannel.Buffer(
                ByteBuffer.wrap(
                    buffer.readByteArray()
                ), true
            )
        )
    }

    /**
     * Unregistering first stops new messages being queued; closing the queue makes a pending
     * receive() throw, and cancelling the scope stops the loop and its children.
     */
    fun close() {
        unordered.unregisterObserver()
        unreliable.unregisterObserver()
        channel.close()
        scope.cancel()
    }

    fun setListener(parseBodyListener: ParseBodyListener) {
        this.parseBodyListener = parseBodyListener
    }

    /**
     * Copies the remaining bytes through a duplicate into a new kotlinx.io Buffer, leaving the
     * source position untouched. An empty source, more than 1,048,576 remaining bytes, or any
     * thrown error yields an empty Buffer rather than an exception.
     */
    fun toBuffer(buffer: ByteBuffer): kotlinx.io.Buffer {
        val byteArray = kotlinx.io.Buffer()
        try {
            if (buffer.hasRemaining()) {
                val remaining = buffer.remaining()
                if (remaining >= 0x0 && remaining <= 1024 * 1024) {
                    var rdByteBuffer: ByteArray = ByteArray(remaining)
                    val duplicate = try {
                        buffer.duplicate()
                    } catch (e: Throwable) {
                        null
                    }
                    duplicate?.get(rdByteBuffer)
                    byteArray.write(rdByteBuffer)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return byteArray
    }

    /**
     * Takes one buffer at a time, decodes its header and dispatches on opcode; an exception while
     * handling one message is swallowed so the loop keeps running. After each message it waits 10
     * ms if more are queued or 50 ms if not, which caps throughput at about 100 messages per
     * second.
     */
    private fun startReceiving() {
        scope.launch(Dispatchers.Default) {
            while (isActive) {
                val data = try {
                    channel.receive()
                } catch (e: Exception) {
                    break
                }
                try {
                    // Two copies are taken from data: rdByteArray keeps the whole packet for
                    // slicing, while the decoder consumes its own Buffer.
                    val rdByteArray = copyRemaining(data)
                    if (rdByteArray != null) {
                        val buffer = toBuffer(data)
                        val header = Brpc.decode(buffer)
                        if (header.opcode == 17u) { // 手台震动功能开关
                            // Vibration data is forwarded only when both config flags are true; a
                            // null config drops it.
                            if (TYMoving.movingConfig2?.activateHandleVibration == true && (TYMoving.movingConfig2?.gamePagVibration == true)) {
                                val reader = ExampleReader(data)
                                // Slicing and delivery run in a child coroutine on the default
                                // dispatcher, so a slow listener does not hold up the loop and
                                // onDataReceived may run at the same time as later messages.
                                launch {
                                    val dataReceived: ByteArray? = reader.sliceFrom(rdByteArray)
                                    if (dataReceived != null) {
                                        parseBodyListener?.onDataReceived(dataReceived)
                                    }
                                }
                            }
                        } else if (header.opcode == 32u) { // 失灵事件
                            LogUtil.logError(tag, "失灵事件")
                            parseBodyListener?.onControlLost()
                        }
                    }
                } catch (e: Exception) {

                }
                if (channel.isEmpty) {
                    delay(50) // 队列为空，延迟50ms
                } else {
                    delay(10) // 队列有数据，10ms后检查
                }
            }
        }
    }

    interface ParseBodyListener {
        fun onDataReceived(data: ByteArray)
        fun onControlLost()
    }
}
