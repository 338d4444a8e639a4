/*
 * Serves and sends framed commands over yamux streams obtained from a SundererPaaS under the name
 * "monica". Each incoming stream gets a coroutine that reads one frame (header, command name,
 * payload). It looks up a CommandHandler by the command minus its first character and writes back
 * a "~" frame with the handler's output or a "!" frame with error text. Outgoing requests dial a
 * fresh stream, write one "@"-prefixed frame and close it. Handlers live in a concurrent map, so
 * registration and lookups may run on different threads.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

import com.veltetro.movingrtc.yamux.Stream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.launch
import kotlinx.io.Buffer
import kotlinx.io.readByteArray
import kotlinx.io.readString

class MonicaPaaS(
    private val sunderer: SundererPaaS,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) : SundererPaaS.StreamObserver {
    private val className = MonicaPaaS::class.java.name

    private var stream: Stream? = null

    interface CommandHandler {
        suspend fun handle(
            buffer: Buffer,
            command: String,
        ): Result<Buffer?>
    }

    /**
     * Registration runs during construction, so the object is an observer as soon as it exists.
     */
    init {
        sunderer.registerObserver("monica", this)
    }

    private val handlers = ConcurrentHashMap<String, CommandHandler>()

    companion object {
        /** Longest payload read, one stream receive window (256 KiB); a longer one is refused. */
        private const val MAX_PAYLOAD = 262144
    }

    /**
     * Called by the sunderer for each incoming stream and returns at once, because reading and
     * replying run in a coroutine launched on ioDispatcher. Only one frame is handled per stream.
     */
    public override suspend fun handle(stream: Stream) {
        this.stream = stream

        coroutineScope.launch(ioDispatcher + CoroutineName("monicaRecv")) {
            try {
                // header: 4 magic bytes, command length (1 byte), payload length (4 bytes)
                val magicBuffer = stream.readBuffer(9)
                val mn = magicBuffer.readByte()
                val ec = magicBuffer.readByte()
                val h = magicBuffer.readByte()
                val a = magicBuffer.readByte()
                // The length byte is read signed and is masked to 0..255 when used below.
                val c = magicBuffer.readByte().toInt()
                val len = magicBuffer.readInt()

                // Checked before the command and payload are read, so an oversized frame is
                // answered without reading its body. For example, a length of 300000 exceeds
                // 262144 and gets a "!" reply.
                if (len < 0 || len > MAX_PAYLOAD) {
                    stream.write(encodeCommand("!", "invalid payload length"))
                    return@launch
                }

                val commandBuffer = stream.readBuffer(c and 0xff)
                val command = commandBuffer.readString()
                val dataBuffer = stream.readBuffer(len)

                if (command.isEmpty()) {
                    stream.write(encodeCommand("!", "unknown command"))
                    return@launch
                }

                // first character is the command's prefix, the rest its name
                val process = command[0]
                // For example, "@ping" looks up the handler key "ping".
                val cmd = command.substring(1)

                val handler = handlers[cmd]
                if (handler == null) {
                    stream.write(encodeCommand("!", "unknown command"))
                    return@launch
                }
                val result = handler.handle(dataBuffer, cmd)
                // A success holding a null buffer still sends a "~" frame, with an empty payload.
                if (result.isSuccess) {
                    stream.write(encodeFrame("~", result.getOrNull()?.readByteArray() ?: byteArrayOf()))
                }
                result.exceptionOrNull()?.let {
                    stream.write(encodeCommand("!", it.localizedMessage ?: "unknown error"))
                }
            } catch (e: ClosedReceiveChannelException) {
                // stream closed, stop receiving
            }
        }
    }

    fun encodeCommand(
        command: String,
        payload: String,
    ): ByteArray = encodeFrame(command, payload.toByteArray())

    /**
     * Builds the same layout that handle reads: "mnca", a one-byte command length, a four-byte
     * big-endian payload length, then the command bytes and the payload. For example, "!" with
     * "unknown command" is 9 + 1 + 15 = 25 bytes.
     */
    private fun encodeFrame(
        command: String,
        payload: ByteArray,
    ): ByteArray {
        val commandBytes = command.toByteArray()
        val buffer = Buffer()
        buffer.writeByte('m'.code.toByte())
        buffer.writeByte('n'.code.toByte())
        buffer.writeByte('c'.code.toByte())
        buffer.writeByte('a'.code.toByte())
        buffer.writeByte(commandBytes.size.toByte())
        buffer.writeInt(payload.size)
        buffer.write(commandBytes)
        buffer.write(payload)
        return buffer.readByteArray()
    }

    public suspend fun registerHandler(
        name: String,
        handler: CommandHandler,
    ) {
        // putIfAbsent makes the check and the insert one atomic step, so a duplicate name throws
        // and the first handler stays.
        if (handlers.putIfAbsent(name, handler) != null) {
            throw Exception("monica handler for $name already registered")
        }
    }

    public suspend fun request(
        command: String,
        payload: String,
    ) {
        // Each request uses its own stream, which is closed in finally even when the write fails.
        // No reply is read.
        val internalStream = sunderer.dial("monica")
        try {
            internalStream.write(encodeCommand("@$command", payload))
        } finally {
            internalStream.close()
        }
    }
}
