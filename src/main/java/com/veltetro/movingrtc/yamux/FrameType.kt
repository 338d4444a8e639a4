/*
 * Maps the frame type codes 0 to 3 to constants and back through value.
 */
package com.veltetro.movingrtc.yamux

enum class FrameType(val value: UByte) {
    Data(0x0u),
    WindowUpdate(0x1u),
    Ping(0x2u),
    GoAway(0x3u);

    companion object {
        /**
         * Scans every constant in turn; a byte outside 0..3 makes first throw
         * NoSuchElementException.
         */
        infix fun fromValue(byte: UByte): FrameType {
            return values().first { it.value == byte }
        }
    }
}
