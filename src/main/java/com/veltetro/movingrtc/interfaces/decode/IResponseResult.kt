/*
 * Decode callbacks with untyped success data or error, both nullable; T is unused.
 */
package com.veltetro.movingrtc.interfaces.decode

interface IResponseResult<T> {
    fun onDecodeSuccess(data: Any?)
    fun onDecodeError(error: Any?)
}
