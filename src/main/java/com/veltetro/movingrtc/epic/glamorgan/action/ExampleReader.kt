/*
 * Reads BRPC packets from an IOReader; ExampleReader serves chunks from an in-memory ByteBuffer.
 * readPacket pulls a ten-byte header through readFull and parses it little-endian, then pulls
 * exactly size bytes of body. readFull keeps asking for the count still missing until it has the
 * target or the reader reports done.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

import com.veltetro.movingrtc.utils.LogUtil
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.nio.ByteOrder

class ExampleReader(private val buffer: ByteBuffer) : IOReader {
    override suspend fun readChunk(maxLength: Int): ReadResult = withContext(Dispatchers.IO) {
        // An exhausted buffer yields no data and done. Otherwise at most maxLength bytes are
        // copied, and done is set when that read empties the buffer.
        if (!buffer.hasRemaining()) {
            return@withContext ReadResult(null, true)
        }

        val remaining = buffer.remaining()
        val bytesToRead = minOf(maxLength, remaining)
        val bytes = ByteArray(bytesToRead)
        buffer.get(bytes)

        val eof = !buffer.hasRemaining() // 缓冲区读完了则为true
        return@withContext ReadResult(bytes, eof)
    }

    /**
     * The default index 10 equals the header length readPacket reads. A negative or too-large
     * index logs an error and returns an empty array. An index equal to data.size also logs, then
     * returns an empty copy.
     */
    fun sliceFrom(data: ByteArray, index: Int = 10): ByteArray {
        if (index < 0 || index >= data.size) {
            LogUtil.logError(readerTag(), "Unchannel Index out of bounds")
            if (index != data.size) return ByteArray(0)
        }
        return data.copyOfRange(index, data.size)
    }

}


val TAG = "BRPC"

fun parseHeader(buffer: ByteBuffer): Triple<Int, Int, Int> {
    val status = buffer.short
    val size = buffer.int
    val opcode = buffer.int
    // Status is sign-extended, so a short above 0x7FFF becomes a negative Int.
    return Triple(status.toInt(), size, opcode)
}

internal suspend fun readPacket(reader: IOReader): Pair<BRPCPacket?, Boolean> {
    // Read header
    val (header, hIsDone) = readFull(reader, 10)
    // A missing header with done means the stream ended cleanly between packets. A header shorter
    // than ten bytes is an error.
    if (header == null) {
        return if (hIsDone) {
            Pair(null, true)
        } else {
            throw IllegalStateException("Unable to read BRPC header")
        }
    }
    if (header.size < 10) {
        throw IllegalStateException("Unable to read BRPC header")
    }

    val headerBytes = ByteBuffer.wrap(header)
    headerBytes.order(ByteOrder.LITTLE_ENDIAN)
    val (st, sz, opc) = parseHeader(headerBytes)
    LogUtil.e(TAG, "Header: status=$st, size=$sz, opcode=$opc")

    // Read body
    val (body, bIsDone) = readFull(reader, sz)
    if (body == null || body.size < sz) {
        throw IllegalStateException("Unable to read BRPC body")
    }
    LogUtil.e(TAG, "Body: ${body.joinToString(separator = " ")}")

    val pkt = BRPCPacket(
        status = st,
        size = sz,
        opcode = opc,
        body = body
    )

    // The done flag comes from the body read, which reports false when exactly sz bytes arrive, so
    // the end of the stream usually shows up as the next call's missing header.
    return Pair(pkt, bIsDone)
}

// Reads chunk by chunk until `length` bytes have arrived or the reader reports that it is done.
private suspend fun readFull(reader: IOReader, length: Int): ReadResult {
    if (length <= 0) {
        return ReadResult(ByteArray(length), false)
    }

    val buffer = ByteArrayOutputStream()
    var pos = 0
    var chunk = reader.readChunk(length)
    while (true) {
        chunk.data?.let {
            if (it.size > length - pos) {
                throw IllegalStateException("readFull assertion failed: pos >= length")
            }
            buffer.write(it)
            pos += it.size
        }

        LogUtil.e(TAG, "Read $pos of $length bytes")

        // For example, length 10 with chunks of 4 and 6 gives pos 4, then 10, and returns without
        // done.
        if (pos == length) {
            break
        } else if (pos > length) {
            throw IllegalStateException("readFull assertion failed: pos >= length")
        }

        if (chunk.isDone) {
            return ReadResult(if (pos == 0) null else buffer.toByteArray(), true)
        }

        if (pos >= length) {
            throw IllegalStateException("readFull assertion failed: unexpected return")
        }

        chunk = reader.readChunk(length - pos)
    }

    return ReadResult(buffer.toByteArray(), false)
}

fun readerTag() = TAG
