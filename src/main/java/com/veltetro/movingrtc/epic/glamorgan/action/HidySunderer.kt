package com.veltetro.movingrtc.epic.glamorgan.action

import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.yamux.Stream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.io.Buffer
import kotlinx.io.readByteArray
import kotlinx.io.writeShortLe
import kotlinx.io.writeUByte
import kotlinx.io.writeUShort

class HidySunderer(
    state: StatePaaS,
    val sunderer: SundererPaaS,
    coroutineScope: CoroutineScope,
    ioDispatcher: CoroutineDispatcher,
) : Hidy {
    val className = HidySunderer::class.java.name

    private var stream: Stream? = null

    /**
     * Holds up to 10 reports. trySend never suspends, so reports sent while it is full are
     * dropped, including those sent before the dial finishes.
     */
    private val channel = Channel<ByteArray>(10)

    init {
        coroutineScope.launch(ioDispatcher) {
            state.waitFeatureReady("hidy")
            LogUtil.logDebug(className, "starting hidy")
            stream = sunderer.dial("hidy")
            launch {
                // Reads and discards incoming 8-byte units so the stream keeps being drained.
                while (stream != null) {
                    stream!!.readBuffer(8)
                }
            }
            launch {
                // This is launched only after dial returns, so reports queued earlier are written
                // once the stream exists.
                while (true) {
                    val buffer = channel.receive()
                    stream?.write(buffer)
                }
            }
        }
    }

    fun sendKeyDown(key: UByte) {
        // GAME KEY DOWN
        val buffer1 = Buffer()
        buffer1.writeUByte(0x60u)
        buffer1.writeUByte(key)
        // This flag is the only byte that differs between key down (1) and key up (0).
        buffer1.writeByte(0x01)
        buffer1.writeByte(0x00)
        buffer1.writeByte(0x00)
        buffer1.writeByte(0x00)
        buffer1.writeByte(0x00)
        buffer1.writeByte(0x00)
        channel.trySend(buffer1.readByteArray())
    }

    override fun sendControllerReport(report: Hidy.ControllerXboxReport) {
        val controllerReportBuffer = buildControllerReport(report)
        channel.trySend(buildMultipartBuffer(controllerReportBuffer).readByteArray())
    }

    fun sendMouseReport(
        positive: Boolean, displacement: UByte, l: Boolean?, m: Boolean?, r: Boolean?
    ) {
        // GENERAL MOUSE EVENT
        val buttons = mouseButtons(l, m, r)
        val buffer = Buffer()
        buffer.writeUByte(0xc0u)
        buffer.writeByte(0x01)
        buffer.writeUByte(displacement)
        buffer.writeByte(if (positive) 1 else 0)
        buffer.writeUByte(buttons)
        buffer.writeByte(0x00)
        buffer.writeByte(0x00)
        buffer.writeByte(0x00)
        channel.trySend(buffer.readByteArray())
    }

    fun sendConsumerReport(usage1: Byte, usage2: Byte) {
        // GAME MEDIA SIMULATION KEY
        val buffer2 = Buffer()
        buffer2.writeUByte(0xd2u)
        buffer2.writeByte(usage1)
        buffer2.writeByte(usage2)
        buffer2.writeByte(0x00)
        buffer2.writeByte(0x00)
        buffer2.writeByte(0x00)
        buffer2.writeByte(0x00)
        buffer2.writeByte(0x00)
        channel.trySend(buffer2.readByteArray())
    }

    fun sendKeyUp(key: UByte) {
        // GAME KEY UP
        val buffer2 = Buffer()
        buffer2.writeUByte(0x60u)
        buffer2.writeUByte(key)
        buffer2.writeByte(0x00)
        buffer2.writeByte(0x00)
        buffer2.writeByte(0x00)
        buffer2.writeByte(0x00)
        buffer2.writeByte(0x00)
        buffer2.writeByte(0x00)
        channel.trySend(buffer2.readByteArray())
    }

    fun sendMouseAbsolute(
        relativeX: UShort, relativeY: UShort, isDown: Boolean, buttonIdx: UByte, wheel: UByte
    ) {
        // GENERAL ABSOLUTE MOUSE EVENT
        val buffer = Buffer()
        buffer.writeUByte(0xd0u)
        buffer.writeUByte(buttonIdx)
        buffer.writeByte(if (isDown) 1 else 0)
        buffer.writeUByte(wheel)
        // The coordinates are big-endian, so the whole message is 8 bytes, the same as the other
        // single reports.
        buffer.writeUShort(relativeX)
        buffer.writeUShort(relativeY)
        channel.trySend(buffer.readByteArray())
    }

    fun sendTouchScreenReports(reports: List<Hidy.TouchScreenContactReport>) {
        val buffer = Buffer()
        // copyTo leaves each 8-byte contact report untouched. An empty list still sends an empty
        // array.
        reports.forEach { report -> buildTouchContactReport(report).copyTo(buffer) }
        channel.trySend(buffer.readByteArray())
    }

    fun buildControllerReport(report: Hidy.ControllerXboxReport): Buffer {
        val inner = Buffer()
        val xboxEventsStatus = combineButtons(report.buttons)
        inner.writeUByte(0x61u) // event code
        inner.writeUByte((combineButtons(report.buttons) and 0x0fu).toUByte()) // dpadEvent
        inner.writeByte(0x00)
        inner.writeByte(0x00)
        inner.writeByte(0x00)
        inner.writeByte(0x00)
        inner.writeUByte(report.leftTrigger)
        inner.writeUByte(report.rightTrigger)
        // The four stick values are little-endian, while the final flags field below is written
        // big-endian.
        inner.writeShortLe(report.thumbLeftX)
        inner.writeShortLe(report.thumbLeftY)
        inner.writeShortLe(report.thumbRightX)
        inner.writeShortLe(report.thumbRightY)
        inner.writeUShort(xboxEventsStatus) // xboxEventsStatus
        return inner
    }

    fun buildMultipartBuffer(buffer: Buffer): Buffer {
        val result = Buffer()
        // Controller reports are cut into 6-byte pieces, so a length that doesn't divide evenly is
        // rejected before anything is written.
        if (buffer.size % 6 != 0L) {
            throw Exception("multipart inner buffer size cannot divided by 6")
        }
        val reportCount = buffer.size / 6
        for (i in 0 until reportCount) {
            result.writeByte(if (i == 0L) 1 else 0) // cooked
            // Counts the pieces still to follow. An 18-byte controller report gives 3 pieces
            // tagged 2, 1, 0, and 24 bytes in all.
            result.writeUByte((reportCount - i - 1).toByte().toUByte()) // press (member count), reuse
            // This consumes the 6 bytes from the source buffer, so the next pass reads the next
            // piece.
            result.write(buffer, 6) // the event data
        }
        return result
    }

    fun buildTouchContactReport(r: Hidy.TouchScreenContactReport): Buffer {
        val buffer = Buffer()
        buffer.writeUByte(0x90u)
        buffer.writeUByte(r.contactId)
        buffer.writeUShort(r.x) // int16 x
        buffer.writeUShort(r.y) // int16 y
        buffer.writeByte(if (r.tip) 1 else 0) // bool state
        buffer.writeByte(if (r.hasNext) 1 else 0) // bool pinned
        return buffer
    }

    fun sendTouchPoint(relativeX: UShort, relativeY: UShort, pointIndex: Byte, state: Byte, type: UByte) {
        // HID TOUCH POINT SCAN
        val buffer = Buffer()
        buffer.writeUByte(0xf1u)
        buffer.writeUByte(type)
        buffer.writeUShort(relativeX)
        buffer.writeUShort(relativeY)
        buffer.writeByte(pointIndex)
        buffer.writeByte(state)
        channel.trySend(buffer.readByteArray())
    }

    private suspend fun sendText(data: String) {
        stream = sunderer.dial("hidUnicode")
        stream?.write(data.toByteArray(Charsets.UTF_8))
    }

    private var lastX: UShort = 0u
    private var lastY: UShort = 0u

    // The byte reports carry no controller id, so controllers need no registration here.
    override fun addController(controllerId: UByte) {}

    override fun removeController(controllerId: UByte) {}

    override fun sendKeyboardKey(down: Boolean, key: UByte, capsLock: Boolean?, numLock: Boolean?, scrollLock: Boolean?) {
        if (down) sendKeyDown(key) else sendKeyUp(key)
    }

    override fun reportMouseButton(x: UShort, y: UShort, pressed: Boolean, button: UByte, screen: UByte) {
        lastX = x
        lastY = y
        sendMouseAbsolute(x, y, pressed, button, 0u)
    }

    override fun reportMouseMove(x: UShort, y: UShort, dx: Byte, dy: Byte, screen: UByte) {
        lastX = x
        lastY = y
        sendMouseAbsolute(x, y, false, 0u, 0u)
    }

    override fun reportScroll(dx: Byte, dy: Byte) {
        sendMouseAbsolute(lastX, lastY, false, 0u, dy.toUByte())
    }

    override fun reportTouches(reports: List<Hidy.TouchScreenContactReport>) = sendTouchScreenReports(reports)
}
