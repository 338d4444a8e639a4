/*
 * Drives a Session over in-memory channels. send collects the frames it writes, recv feeds it raw
 * bytes, and accepted receives the streams the other side opens. One test checks that a first
 * write on a new stream leaves as a single SYN data frame with an odd id. The other checks that a
 * frame split across two chunks opens stream 2 and yields its payload.
 */
package com.veltetro.movingrtc.yamux

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class SessionTest {
    private val send = Channel<ByteArray>(16)
    private val recv = Channel<ByteArray>(16)
    private val accepted = Channel<Stream>(4)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val session = Session(send, recv, true, accepted, scope, Dispatchers.IO)

    /**
     * Builds a 12-byte header: the version, the type, two big-endian flag bytes, then a 32-bit id
     * and a 32-bit length. Only their last byte is filled, so values above 255 would be cut.
     */
    private fun header(type: Int, flags: Int, id: Int, len: Int) = byteArrayOf(0, type.toByte(),
        (flags shr 8).toByte(), flags.toByte(), 0, 0, 0, id.toByte(), 0, 0, 0, len.toByte())

    @Test fun writtenDataGoesOutAsOneSynFrame() = runBlocking {
        val stream = session.newStream()
        stream.write("ping".toByteArray())
        val frame = withTimeout(5000) { send.receive() }
        // version 0, type Data, flags SYN, stream id, length, payload
        assertArrayEquals(header(0, 1, stream.streamId.toInt(), 4) + "ping".toByteArray(), frame)
        // Streams this session opens get odd ids.
        assertEquals(1, stream.streamId.toInt() % 2)
        scope.cancel()
    }

    @Test fun incomingFrameOpensStreamAndIsRead() = runBlocking {
        // header and payload split across two chunks, as a data channel may deliver them
        recv.send(header(0, 1, 2, 5).copyOf(7))
        // The session must hold the first 7 header bytes until this chunk completes the header.
        recv.send(header(0, 1, 2, 5).copyOfRange(7, 12) + "hello".toByteArray())
        val stream = withTimeout(5000) { accepted.receive() }
        assertEquals(2u, stream.streamId)
        assertEquals("hello", String(withTimeout(5000) { stream.readByteArray(5) }))
        scope.cancel()
    }
}
