/*
 * Receives socket payloads, either binary as an okio ByteString or as text, both nullable.
 */
package com.veltetro.movingrtc.interfaces.dispatcher

import okio.ByteString

interface ISocketReceiveMessage {
    fun onBinaryMessage(bytes: ByteString?)
    fun onTextMessage(text: String?)
}
