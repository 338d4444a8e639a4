/*
 * Socket lifecycle callbacks: state text, numeric state code, open, close and failure.
 */
package com.veltetro.movingrtc.interfaces.dispatcher

interface ISocketReceiveState {
    fun onStateMessage(text: String)
    fun onStateCode(code: Int)
    fun onOpen()
    fun onClose()
    fun onSocketFailure()
}
