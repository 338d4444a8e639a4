package com.veltetro.movingrtc.epic.glamorgan.action

import glamorgan.hidy.Hidy.DispatchEventMessage
import glamorgan.hidy.Hidy.KeyState
import glamorgan.hidy.Hidy.MouseButton
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource

/**
 * Turns Hidy input calls into DispatchEventMessage protobufs sent through unchannel; each
 * dispatchEvent call opens a new event group.
 */
class HidyUnch(
    private val hidySunderer: HidySunderer,
    private val unchannel: Unchannel,
) : Hidy {
    private val tag = HidyUnch::class.java.name
    /**
     * Timestamps count nanoseconds from when this instance was created, on a monotonic clock, so
     * wall-clock changes don't affect them.
     */
    private val startNanos = TimeSource.Monotonic.markNow()
    private val eventSequence = AtomicLong()
    private val reportSequence = AtomicLong()

    fun sendInputMode(mode: Byte) {
        hidySunderer.sendKeyDown(mode.toUByte())
    }

    fun sendControllerXboxReport(report: Hidy.ControllerXboxReport) {
        dispatchEvent {
            // toUByte/toUShort turn negative values into high ones, e.g. -1 becomes 255, while
            // stick values keep their sign.
            it.addEventsBuilder().controllerXboxReportBuilder
                .setUserIndex(report.userIndex.toUByte().toInt())
                .setLeftTrigger(report.leftTrigger.toUByte().toInt())
                .setRightTrigger(report.rightTrigger.toUByte().toInt())
                .setLeftStickX(report.leftStickX.toInt())
                .setLeftStickY(report.leftStickY.toInt())
                .setRightStickX(report.rightStickX.toInt())
                .setRightStickY(report.rightStickY.toInt())
                .setButtons(combineButtons(report.buttons).toInt())
        }
    }

    fun sendKeyboardScanCode(
        pressed: Boolean,
        scanCode: Byte,
        capsLock: Boolean?,
        numLock: Boolean?,
        scrollLock: Boolean?,
    ) {
        dispatchEvent {
            it.addEventsBuilder().keyboardKeyboardScanCodeDownBuilder
                .setScanCode(scanCode.toUByte().toInt())
                .setKeyState(if (pressed) KeyState.PRESSED else KeyState.RELEASED)
                .setKeyboardKeys(buildFlags(capsLock, numLock, scrollLock).toInt())
        }
    }

    fun sendMouseWheel(dx: Byte, dy: Byte) {
        dispatchEvent {
            it.addEventsBuilder().mouseMouseWheelBuilder
                .setDeltaX(dx.toInt())
                .setDeltaY(dy.toInt())
        }
    }

    fun sendDisplayMode(displayMode: Byte) {
        hidySunderer.sendKeyUp(displayMode.toUByte())
    }

    fun sendMouseButton(x: Short, y: Short, pressed: Boolean, button: Byte, screen: Byte) {
        dispatchEvent {
            it.addEventsBuilder().mouseSetMousePositionBuilder
                .setMouseX(x.toUShort().toInt())
                .setMouseY(y.toUShort().toInt())
                .setScreenIndex(screen.toUByte().toInt())
            // Both events travel in one message, with the position event ahead of the button
            // event.
            it.addEventsBuilder().mouseMouseButtonBuilder
                .setMouseX(x.toUShort().toInt())
                .setMouseY(y.toUShort().toInt())
                .setMouseButton(MouseButton.forNumber(button.toUByte().toInt()))
                .setKeyState(if (pressed) KeyState.PRESSED else KeyState.RELEASED)
                .setScreenIndex(screen.toUByte().toInt())
        }
    }

    fun sendTouchScreenContactReports(reports: List<Hidy.TouchScreenContactReport>) {
        // One message holds one event per contact; an empty list still sends a message with no
        // events.
        dispatchEvent { builder ->
            for (report in reports) {
                builder.addEventsBuilder().touchscreenReportTouchScreenContactBuilder
                    .setScreenIndex(report.screenIndex.toInt())
                    .touchScreenContactBuilder
                    .setTouchId(report.touchId.toUByte().toInt())
                    .setX(report.x.toUShort().toInt())
                    .setY(report.y.toUShort().toInt())
                    .setPhase(report.phase.toInt())
            }
        }
    }

    fun sendAutoMouseMove(x: Short, y: Short, dx: Byte, dy: Byte, screen: Byte) {
        dispatchReport {
            // This sends its own message, report 0 of a new group, before the relative-move
            // message below is built and sent.
            dispatchEvent {
                it.addEventsBuilder().mouseSetMousePositionBuilder
                    .setMouseX(x.toUShort().toInt())
                    .setMouseY(y.toUShort().toInt())
                    .setScreenIndex(screen.toUByte().toInt())
            }
            it.addEventsBuilder().mouseRelativeMouseMoveBuilder
                .setMouseX(x.toUShort().toInt())
                .setMouseY(y.toUShort().toInt())
                .setDeltaX(dx.toInt())
                .setDeltaY(dy.toInt())
                .setScreenIndex(screen.toUByte().toInt())
        }
    }

    /** Starts a new event group and sends its first message. */
    @OptIn(ExperimentalTime::class)
    private fun dispatchEvent(block: (DispatchEventMessage.Builder) -> Unit) {
        // Follow-ups count from 1 again in each new group, e.g. group 7 goes out as report 0 and
        // the next dispatchReport as report 1.
        reportSequence.set(0)
        val message = DispatchEventMessage.newBuilder()
            .setTimestamp(startNanos.elapsedNow().inWholeNanoseconds)
            .setGroupId(eventSequence.incrementAndGet())
            .setReportId(0)
            .also(block)
            .build()
        unchannel.sendEvent(message)
    }

    /**
     * Sends a follow-up message within the current event group. The block runs before the ids are
     * read, so a group it opens with dispatchEvent is the one this message joins.
     */
    @OptIn(ExperimentalTime::class)
    private fun dispatchReport(block: (DispatchEventMessage.Builder) -> Unit) {
        val message = DispatchEventMessage.newBuilder()
            .also(block)
            .setTimestamp(startNanos.elapsedNow().inWholeNanoseconds)
            .setGroupId(eventSequence.get())
            .setReportId(reportSequence.incrementAndGet())
            .build()
        unchannel.sendEvent(message)
    }

    // Each report carries its user index, so controllers need no registration here.
    override fun addController(controllerId: UByte) {}

    override fun removeController(controllerId: UByte) {}

    override fun sendControllerReport(report: Hidy.ControllerXboxReport) = sendControllerXboxReport(report)

    override fun sendKeyboardKey(down: Boolean, key: UByte, capsLock: Boolean?, numLock: Boolean?, scrollLock: Boolean?) =
        sendKeyboardScanCode(down, key.toByte(), capsLock, numLock, scrollLock)

    override fun reportMouseButton(x: UShort, y: UShort, pressed: Boolean, button: UByte, screen: UByte) =
        sendMouseButton(x.toShort(), y.toShort(), pressed, button.toByte(), screen.toByte())

    override fun reportMouseMove(x: UShort, y: UShort, dx: Byte, dy: Byte, screen: UByte) =
        sendAutoMouseMove(x.toShort(), y.toShort(), dx, dy, screen.toByte())

    override fun reportScroll(dx: Byte, dy: Byte) = sendMouseWheel(dx, dy)

    override fun reportTouches(reports: List<Hidy.TouchScreenContactReport>) = sendTouchScreenContactReports(reports)
}
