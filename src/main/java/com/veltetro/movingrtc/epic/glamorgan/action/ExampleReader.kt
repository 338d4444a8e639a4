package com.veltetro.movingrtc.epic.glamorgan.action

import com.veltetro.movingrtc.utils.LogUtil
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExampleReader(private val buffer: ByteBuffer) : IOReader {
    /**
     * 25 bytes read with maxLength 10 yield 10, 10, then 5 with eof; an empty buffer gives null.
     */
    override suspend fun readChunk(maxLength: Int): ReadResult = withContext(Dispatchers.IO) {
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
     * Default skips the first 10 bytes; index equal to size yields an empty array.
     */
    fun sliceFrom(data: ByteArray, index: Int = 10): ByteArray {
        if (index < 0 || index >= data.size) {
            LogUtil.logError(readerTag(), "Unchannel Index out of bounds")
        }
        return data.copyOfRange(index, data.size)
    }

}
