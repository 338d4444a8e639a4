/*
 * Stores a received text frame for callers to read, and puts itself back into ResponseFactory's
 * pool when decoding is signalled; no decoding of the text happens here.
 */
package com.veltetro.movingrtc.socket.websocket.response

import android.text.TextUtils

import com.veltetro.movingrtc.interfaces.socket.Response
import com.veltetro.movingrtc.socket.data.msgpacke.decode.MessagePackeDecodeServices
import com.veltetro.movingrtc.socket.websocket.config.ResponseFactory

class TextResponse : Response<String> {
    private var text: String? = null
    override fun onResponseDecoded(services: MessagePackeDecodeServices?) {
        // The decode service is ignored, and the text field is not reset, so a pooled instance
        // keeps its last text.
        recycle()
    }

    fun getText(): String? {
        return text
    }

    fun recycle() {
        ResponseFactory.recycleTextResponse(this)
    }

    override fun onResponseSuccess(response: String) {
        text = response
    }

    override fun toString(): String {
        return String.format(
            "[@TextResponse%s->responseText:%s]",
            hashCode(),
            if (TextUtils.isEmpty(text)) "null" else text
        )
    }
}
