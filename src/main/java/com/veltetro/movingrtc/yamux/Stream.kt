/*
 * Runs one multiplexed stream over a Session, with flow control in each direction. Chunks queued
 * by write are drained by a single coroutine, started by onNewConnection, that waits for
 * send-window credit from sendWindowUpdate and sends at most that many bytes per data frame.
 * Incoming chunks pass from onReceiveData into incomingData, and readByteArray or readBuffer turn
 * them into reads of an exact size. The receive window is topped up with window-update frames when
 * it runs low. close, reject and onServerFinish set the state and close the channels, which ends
 * the write loop and makes pending reads throw.
 */
package com.veltetro.movingrtc.yamux

import com.veltetro.movingrtc.utils.LogUtil
import java.util.EnumSet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.io.Buffer
import kotlinx.io.readByteArray

class Stream(
    private val session: Session,
    val streamId: UInt,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher
) {
    private val TAG = Stream::class.java.name

    @Volatile
    private var state: StreamState = StreamState.Open
    /**
     * Serialises the channel closing done by onServerFinish and reject.
     */
    private val closeLock = Mutex()
    /** true until the write loop has been launched */
    @Volatile
    var synPending = true
        private set

    /** Channels for incoming and outgoing chunks */

    private val pendingWrites = Channel<ByteArray>(5)

    /**
     * Credit granted by the peer; only the write loop takes from this channel and adds it to
     * sendWindow.
     */
    private val windowUpdates = Channel<UInt>(Channel.UNLIMITED)
    private val readBuffer = Buffer()
    /**
     * With capacity 5, onReceiveData suspends once five chunks sit unread, which slows whoever
     * delivers incoming data.
     */
    private val incomingData = Channel<ByteArray>(5)


    private val lock = Any()
    /**
     * Bytes the peer currently allows us to send; it changes only inside the write loop.
     */
    private var sendWindow: UInt = 262144u
    @Volatile
    private var receiveWindow: UInt = 262144u

    /**
     * Acknowledges the stream with a zero-delta window update carrying ACK.
     */
    suspend fun sendAck() {
        session.sendWindowUpdate(streamId, 0u, EnumSet.of(FrameFlag.ACK))
    }

    suspend fun onNewConnection(synWriteRequested: Boolean = false) {
        if (!synPending) return
        synchronized(this) {
            // The second check inside the monitor makes sure only one caller launches the write
            // loop.
            if (!synPending) return
            synPending = false
            // SYN is not sent on its own frame; it rides on the first data frame.
            var synWithNextSend = synWriteRequested

            scope.launch(dispatcher + CoroutineName("yamuxStreamWrite#$streamId")) {

                try {
                    val writingBuffer = Buffer()
                    while (true) {

                        // sendWindow is unsigned, so this waits while it is exactly zero.
                        while (sendWindow <= 0U) {
                            sendWindow += windowUpdates.receive()
                        }

                        // Drains every update already queued, without suspending, so one frame can
                        // use all available credit; a failure that is not a close means the queue
                        // is empty.
                        while (true) {
                            val update = windowUpdates.tryReceive()
                            if (update.isClosed) {
                                throw ClosedReceiveChannelException("send window update chan is closed?")
                            } else if (update.isFailure) {
                                break
                            } else {
                                sendWindow += update.getOrThrow()
                            }
                        }
                        // Bytes left over from a chunk larger than the window are sent before the
                        // next chunk is taken.
                        if (writingBuffer.size == 0L) {
                            writingBuffer.write(pendingWrites.receive())
                        }
                        // Example: a 10000-byte chunk with a 4096-byte window sends 4096 bytes and
                        // keeps 5904 for the next pass.
                        val writeSize = writingBuffer.size.coerceAtMost(sendWindow.toLong()).toUInt()

                        sendWindow -= writeSize
                        var flags = emptyFlagSet()
                        if (synWithNextSend) {
                            synWithNextSend = false
                            flags = withFlag(flags, FrameFlag.SYN)
                        }
                        session.sendData(streamId, writeSize, writingBuffer.readByteArray(writeSize.toInt()), flags)
                    }

                } catch (e: ClosedReceiveChannelException) {
                    //normal
                }
                // The loop ends only through a closed channel; closing pendingWrites here makes
                // later write calls throw.
                if (!pendingWrites.isClosedForReceive) {
                    pendingWrites.close()
                }
            }


        }
    }


    suspend fun onReceiveData(byteArray: ByteArray) {
        receiveWindow -= byteArray.size.toUInt()
        try {
            incomingData.send(byteArray)
        } catch (e: ClosedSendChannelException) {
            // A closed channel while still Open is unexpected and rethrown; after closing, the
            // data is dropped.
            when (state) {
                StreamState.Open -> {
                    throw e
                }

                else -> {
                    //expected
                    return
                }
            }
        }

        // If we are nearing our recv
        // window, then send an update
        if (receiveWindow < 32768u) {
            // Example: once 240000 of 262144 bytes have been received, the window is 22144; it
            // becomes 153216 and the peer is granted 131072 more.
            val delta = 131072u
            receiveWindow += delta
            session.sendWindowUpdate(streamId, delta, emptyFlagSet())
        }

    }


    suspend fun close() {
        // Only local: no FIN or RST goes to the peer.
        state = StreamState.Close
        if (!incomingData.isClosedForSend) incomingData.close()
        if (!pendingWrites.isClosedForSend) pendingWrites.close()
    }


    suspend fun onServerFinish() {
        //Server streams send a close
        when (state) {
            StreamState.Open -> {
                state = StreamState.ServerHalfClose
                session.sendWindowUpdate(streamId, 0U, EnumSet.of(FrameFlag.FIN))
                state = StreamState.Close
            }
            StreamState.ClientHalfClose -> {
                state = StreamState.Close
            }
            else -> {
                // Any state other than Open or ClientHalfClose answers with RST.
                state = StreamState.Close
                session.sendWindowUpdate(streamId, 0U, EnumSet.of(FrameFlag.RST))

            }
        }
        closeLock.withLock {
            if (!incomingData.isClosedForSend) incomingData.close()
        }
    }

    suspend fun sendWindowUpdate(delta: UInt) {
        // Does not suspend; queued updates wait for the write loop without a limit.
        windowUpdates.send(delta)
    }

    suspend fun readByteArray(size: Int): ByteArray = readByteArray(size.toUInt())

    /**
     * Suspends until size bytes are buffered, keeping any surplus for the next read. For example,
     * chunks of 3 and 5 bytes with a read of 4 leave 4 bytes buffered. Throws
     * ClosedReceiveChannelException if the stream closes first.
     */
    suspend fun readByteArray(size: UInt): ByteArray {
        while (readBuffer.size < size.toLong()) {
            readBuffer.write(incomingData.receive())
        }
        return readBuffer.readByteArray(size.toInt())
    }

    /**
     * Suspends while five chunks are already queued.
     */
    suspend fun write(byteArray: ByteArray) {
        // Allow the data to only be partially written
        pendingWrites.send(byteArray)
    }

    suspend fun readBuffer(size: Int): Buffer = readBuffer(size.toUInt())

    suspend fun readBuffer(size: UInt): Buffer {
        val buffer = Buffer()
        buffer.write(readByteArray(size))
        return buffer
    }

    suspend fun reject() {
        state = StreamState.Close
        // RST goes to the peer before the channels close.
        session.sendWindowUpdate(streamId, 0U, EnumSet.of(FrameFlag.RST))
        closeLock.withLock {
            if (!incomingData.isClosedForSend) incomingData.close()
            if (!pendingWrites.isClosedForSend) pendingWrites.close()
        }
    }

    fun rename(target: String) {
        // Only logs; the stream keeps no name.
        LogUtil.logDebug(TAG, "stream renamed to $target")
    }
}
