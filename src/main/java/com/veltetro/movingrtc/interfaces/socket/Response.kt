/*
 * Response callbacks: a typed success value, or a MessagePackeDecodeServices decoder that may be
 * null.
 */
package com.veltetro.movingrtc.interfaces.socket

import com.veltetro.movingrtc.socket.data.msgpacke.decode.MessagePackeDecodeServices

interface Response<T> {

    fun onResponseSuccess(data: T)
    fun onResponseDecoded(decoder: MessagePackeDecodeServices?)
}
