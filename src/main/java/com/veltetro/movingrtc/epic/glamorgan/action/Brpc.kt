/*
 * Describes the ten-byte BRPC header and moves it in and out of a kotlinx.io Buffer: a two-byte
 * status, then a four-byte size and a four-byte opcode, written and read in that order.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

import kotlinx.io.Buffer
import kotlinx.io.readUInt
import kotlinx.io.readUShort
import kotlinx.io.writeUInt
import kotlinx.io.writeUShort

class Brpc {

    data class Header(
        val status: UShort,
        val size: UInt,
        val opcode: UInt,
    )

    enum class PacketStatus(val value: UShort) {
        Request(0x4200u),
        SuccessfulResponse(0x4300u),
        FailedResponse(0x4400u),
        Notify(0x4500u);

        companion object
    }

    companion object {
        /**
         * Appends after any bytes already in buf and returns that same buffer.
         */
        fun encode(header: Header, buf: Buffer): Buffer {
            buf.writeUShort(header.status)
            buf.writeUInt(header.size)
            buf.writeUInt(header.opcode)
            return buf
        }

        fun decode(buf: Buffer): Header {
            val status = buf.readUShort()
            val size = buf.readUInt()
            val opcode = buf.readUInt()
            return Header(status, size, opcode)
        }

    }
}
