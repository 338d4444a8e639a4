package com.veltetro.movingrtc.yamux

import java.util.EnumSet

fun toFlagSet(flagField: UShort): EnumSet<FrameFlag> = decodeFlags(flagField)

fun emptyFlagSet(): EnumSet<FrameFlag> = EnumSet.noneOf(FrameFlag::class.java)

fun withFlag(set: EnumSet<FrameFlag>, other: FrameFlag): EnumSet<FrameFlag> {
    val rest = set.toTypedArray()
    return EnumSet.of(other, *rest)
}

fun decodeFlags(flagField: UShort): EnumSet<FrameFlag> {
    var result = emptyFlagSet()

    for (flag in EnumSet.allOf(FrameFlag::class.java)) {
        if ((flag.value and flagField) == flag.value) {
            result = withFlag(result, flag)
        }
    }

    return result
}
