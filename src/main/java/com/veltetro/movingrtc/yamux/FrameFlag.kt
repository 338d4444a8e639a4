/*
 * Gives each frame flag its own single bit, so flags can be combined without overlap.
 */
package com.veltetro.movingrtc.yamux

import java.util.EnumSet

enum class FrameFlag(val value: UShort) {
    SYN(0x1u),
    ACK(0x2u),
    FIN(0x4u),
    RST(0x8u);

    /**
     * SYN and ACK yields {SYN, ACK}; a flag paired with itself yields a set with one element.
     */
    infix fun and(other: FrameFlag): EnumSet<FrameFlag> {
        return EnumSet.of(this, other)
    }
}
