/*
 * Runs one multiplexing session over two byte-array channels, cutting incoming bytes into frames
 * with a 12-byte header and routing them to Stream objects keyed by stream id. A reader coroutine
 * started at construction fills readBuffer from underlyingRecvChan, decodes each header, reads a
 * body only for Data frames, and passes the result to handleFrame. Streams first seen from the
 * remote side are announced on streamChannel. Outgoing traffic from the session and its streams
 * goes through sendFrame, which sends a header plus any payload as one array on
 * underlyingSendChan. Reading ends when the receive side reports end of input or is closed, as
 * after disconnect or a GoAway.
 */
package com.veltetro.movingrtc.yamux

import java.io.EOFException
import java.util.EnumSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.launch
import kotlinx.io.Buffer
import kotlinx.io.readByteArray
import kotlinx.io.readUByte
import kotlinx.io.readUInt
import kotlinx.io.readUShort
import kotlinx.io.writeUByte
import kotlinx.io.writeUInt
import kotlinx.io.writeUShort

typealias StreamId = UInt

class Session(
    private val underlyingSendChan: Channel<ByteArray>,
    private val underlyingRecvChan: Channel<ByteArray>,
    private val isClient: Boolean,
    private val streamChannel: Channel<Stream>,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * The reader loop uses this as a gate: it waits while this is true, sets it before reading a
     * header, and clears it after each frame is handled.
     */
    private var closed = false
    private val readBuffer = Buffer()
    private val streams = ConcurrentHashMap<StreamId, Stream>()
    private val className = Session::class.java.name
    /**
     * Seeded with 1 for a client and 2 for a server; allocateStreamId adds 2 before use, so a
     * client hands out 3, 5, 7 and a server 4, 6, 8, keeping the two sides' ids apart by parity.
     */
    private val nextStreamId = AtomicInteger(
        when (isClient) {
            true -> 1
            false -> 2
        }
    )

    init {
        coroutineScope.launch(ioDispatcher + CoroutineName("yamuxSessionRead")) {
            try {
                while (closed) delay(100)
                closed = true
                // Suspends until a full header is buffered: 1 byte header, 1 byte type, 2 bytes
                // flags, 4 bytes stream id, 4 bytes length, each read big-endian below.
                fillBufferTo(12u)

                while (true) {
                    val frameHeader = readBuffer.readUByte()
                    val frameType = FrameType.fromValue(readBuffer.readUByte())
                    val frameFlags = toFlagSet(readBuffer.readUShort())
                    val streamId = readBuffer.readUInt()
                    val frameLength = readBuffer.readUInt()
                    // Only Data frames carry a body; for other types the length field holds a
                    // value such as a window delta or ping value, and no further bytes are
                    // consumed.
                    val data = when (frameType) {
                        FrameType.Data -> {
                            // The header is already consumed, so waiting until the buffer holds
                            // frameLength bytes means the whole payload is present.
                            fillBuffer(frameLength)
                            readBuffer.readByteArray(frameLength.toInt())
                        }

                        else -> null
                    }
                    handleFrame(
                        frameHeader,
                        frameType,
                        frameFlags,
                        streamId,
                        frameLength,
                        data,
                    )
                    closed = false
                    while (closed) delay(100)
                    closed = true
                    fillBufferTo(12u)
                }
            } catch (e: EOFException) {
                // Reading stops on end of input.
            } catch (e: ClosedReceiveChannelException) {
                // Reading stops when the underlying channel is closed.
            }
        }
    }

    private fun allocateStreamId() = nextStreamId.addAndGet(2).toUInt()

    /**
     * The GoAway goes out before underlyingSendChan is closed, because sending on a closed channel
     * fails; closing underlyingRecvChan then ends the reader loop.
     */
    suspend fun disconnect() {
        sendGoAway()
        streams.values.forEach { it.close() }
        underlyingRecvChan.close()
        underlyingSendChan.close()
        streams.clear()
    }

    // Registers a new locally opened stream.
    suspend fun newStream(): Stream {
        val streamId = allocateStreamId()
        val stream = Stream(this, streamId, coroutineScope, ioDispatcher)
        streams[streamId] = stream
        stream.onNewConnection(true)
        return stream
    }

    private suspend fun handleFrame(
        header: UByte,
        frameType: FrameType,
        frameFlags: EnumSet<FrameFlag>,
        streamId: StreamId,
        frameLength: UInt,
        data: ByteArray?,
    ) {
        when (frameType) {
            FrameType.Data,
            FrameType.WindowUpdate,
                -> {
                // A Data or WindowUpdate frame for an unknown id opens a stream from the remote
                // side; putIfAbsent keeps whichever instance was registered first, so a
                // concurrently stored stream is not replaced.
                var stream = streams[streamId]
                if (stream == null) {
                    stream = Stream(
                        scope = coroutineScope,
                        dispatcher = ioDispatcher,
                        streamId = streamId,
                        session = this,
                    )
                    stream = streams.putIfAbsent(streamId, stream) ?: stream
                }
                // A stream still flagged synPending is completed and handed to streamChannel for
                // the consumer to accept; send suspends until the channel can take it.
                if (stream.synPending) {
                    stream.onNewConnection()
                    streamChannel.send(stream)
                }

                when (frameType) {
                    FrameType.Data -> stream.onReceiveData(data!!)
                    FrameType.WindowUpdate -> {
                        // For WindowUpdate frames the length field is the window delta and is
                        // passed on to the stream.
                        stream.sendWindowUpdate(frameLength)
                    }

                    else -> throw NotImplementedError("WTF!! invalid frame type")
                }
                // FIN is checked first, so a frame carrying both FIN and RST is treated only as a
                // finish.
                if (frameFlags.contains(FrameFlag.FIN)) {
                    stream.onServerFinish()
                } else if (frameFlags.contains(FrameFlag.RST)) {
                    stream.close()
                }
            }

            FrameType.Ping -> {
                if (frameFlags.contains(FrameFlag.SYN)) {
                    // A ping request is answered through sendPing, which echoes the same 32-bit
                    // value with the ACK flag.
                    sendPing(frameLength)
                } else if (frameFlags.contains(FrameFlag.ACK)) {
                    // TODO: Process ping ACK
                }
            }

            FrameType.GoAway -> {
                // Once buffered input is drained, the reader's next receive throws
                // ClosedReceiveChannelException and its loop ends.
                underlyingRecvChan.close()
                underlyingSendChan.close()
            }
        }
    }

    suspend fun sendFrame(
        frameType: FrameType,
        frameFlags: EnumSet<FrameFlag>,
        streamId: StreamId,
        length: UInt,
        data: ByteArray?
    ) {
        val frameMeta = Buffer().apply {
            writeUByte(0u)
            writeUByte(frameType.value)
            // All flags are OR'd into one 16-bit field; an empty set encodes as 0.
            val flagData: UShort = frameFlags.fold(0.toUShort()) { acc, flag ->
                flag.value or acc
            }
            writeUShort(flagData)
            writeUInt(streamId)
            writeUInt(length)
        }

        if (data == null) {
            underlyingSendChan.send(frameMeta.readByteArray())
        } else {
            val frame = Buffer().apply {
                // copyTo leaves frameMeta unchanged and appends its bytes here, so the payload
                // follows the 12-byte header in a single array.
                frameMeta.copyTo(this)
                write(data)
            }
            underlyingSendChan.send(frame.readByteArray())
        }
    }

    suspend fun sendData(
        streamId: StreamId,
        length: UInt,
        data: ByteArray?,
        frameFlags: EnumSet<FrameFlag>,
    ) {
        sendFrame(FrameType.Data, frameFlags, streamId, length, data)
    }

    private suspend fun sendGoAway() {
        sendFrame(FrameType.GoAway, emptyFlagSet(), 0u, 0u, null)
    }

    suspend fun sendPing(value: UInt) {
        sendFrame(FrameType.Ping, EnumSet.of(FrameFlag.ACK), 0u, value, null)
    }

    suspend fun sendWindowUpdate(streamId: StreamId, delta: UInt, frameFlags: EnumSet<FrameFlag>) {
        sendFrame(FrameType.WindowUpdate, frameFlags, streamId, delta, null)
    }

    private suspend fun fillBufferTo(size: UInt) {
        // Appends whole received arrays until at least size bytes are buffered; any surplus from
        // the last chunk stays in readBuffer for the next frame.
        while (readBuffer.size < size.toLong()) {
            val buf = underlyingRecvChan.receive()
            readBuffer.write(buf)
        }
    }

    private suspend fun fillBuffer(size: UInt) {
        fillBufferTo(size)
    }
}

fun toFlagSet(flagField: UShort): EnumSet<FrameFlag> = decodeFlags(flagField)

fun emptyFlagSet(): EnumSet<FrameFlag> = EnumSet.noneOf(FrameFlag::class.java)

/**
 * Builds a new set from other plus the current members; with an empty set, EnumSet.of yields just
 * other.
 */
fun withFlag(set: EnumSet<FrameFlag>, other: FrameFlag): EnumSet<FrameFlag> {
    val rest = set.toTypedArray()
    return EnumSet.of(other, *rest)
}

fun decodeFlags(flagField: UShort): EnumSet<FrameFlag> {
    var result = emptyFlagSet()

    for (flag in EnumSet.allOf(FrameFlag::class.java)) {
        // A flag counts as present only if all of its bits are set in the field; bits that match
        // no flag are ignored.
        if ((flag.value and flagField) == flag.value) {
            result = withFlag(result, flag)
        }
    }

    return result
}
