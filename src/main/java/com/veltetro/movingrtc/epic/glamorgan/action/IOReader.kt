package com.veltetro.movingrtc.epic.glamorgan.action

interface IOReader {

    /**
     * The result is typed Any?, so callers must check its type and handle null themselves.
     */
    suspend fun readChunk(byteSize: Int): ReadResult
}
