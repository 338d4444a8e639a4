/*
 * Holds one decoded BRPC message: header fields plus the raw body bytes.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

data class BRPCPacket(
    val status: Int,
    val size: Int,
    val opcode: Int,
    val body: ByteArray
)
