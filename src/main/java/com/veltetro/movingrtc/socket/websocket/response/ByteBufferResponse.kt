/*
 * Holds a received ByteBuffer until decoding, passes it to the decode service, and then puts
 * itself back into ResponseFactory's pool.
 */
package com.veltetro.movingrtc.socket.websocket.response

import com.veltetro.movingrtc.interfaces.socket.Response
import com.veltetro.movingrtc.socket.data.msgpacke.decode.MessagePackeDecodeServices
import com.veltetro.movingrtc.socket.websocket.config.ResponseFactory

import java.nio.ByteBuffer

class ByteBufferResponse : Response<ByteBuffer> {
    private var buffer: ByteBuffer? = null
    override fun onResponseSuccess(response: ByteBuffer) {
        buffer = response
    }

    fun getBuffer(): ByteBuffer? {
        return buffer
    }

    override fun onResponseDecoded(services: MessagePackeDecodeServices?) {
        services?.decode(buffer)
        // Recycling happens even when services is null. The buffer reference is not cleared, so a
        // pooled instance keeps the last buffer until the next onResponseSuccess replaces it.
        recycle()
    }

    fun recycle() {
        ResponseFactory.recycleByteBufferResponse(this)
    }

    override fun toString(): String {
        return String.format(
            "[@ByteBufferResponse%s->ByteBuffer:%s]",
            hashCode(), if (buffer == null) {
                "null"
            } else {
                buffer.toString()
            }
        )
    }

}
