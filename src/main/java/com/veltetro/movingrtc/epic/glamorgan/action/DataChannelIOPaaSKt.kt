package com.veltetro.movingrtc.epic.glamorgan.action

/**
 * Two lowercase hex digits per byte, e.g. 10 → "0a", -1 → "ff".
 */
val toHex: (Byte) -> CharSequence = {
    "%02x".format(it)
}
