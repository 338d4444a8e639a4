/*
 * Pairs one read's optional bytes with an end flag; data and isDone alias them.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

data class ReadResult(
    val value: ByteArray?,
    val done: Boolean,
) {
    val data: ByteArray? get() = value
    val isDone: Boolean get() = done
}
