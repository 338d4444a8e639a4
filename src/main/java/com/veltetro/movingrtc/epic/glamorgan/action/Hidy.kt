package com.veltetro.movingrtc.epic.glamorgan.action

import java.util.EnumSet

interface Hidy {
    enum class XboxButton(val value: UShort) {
        A(0x1000U.toUShort()),
        B(0x2000U.toUShort()),
        X(0x4000U.toUShort()),
        Y(0x8000U.toUShort()),
        LeftShoulder(0x0100U.toUShort()),
        RightShoulder(0x0200U.toUShort()),
        Back(0x0020U.toUShort()),
        Start(0x0010U.toUShort()),
        LeftThumb(0x0040U.toUShort()),
        RightThumb(0x0080U.toUShort()),
        DPadUp(0x0001U.toUShort()),
        DPadDown(0x0002U.toUShort()),
        DPadLeft(0x0004U.toUShort()),
        DPadRight(0x0008U.toUShort()),
        Guide(0x0400U.toUShort()),
    }

    data class ControllerXboxReport(
        var controllerId: UByte,
        var leftTrigger: UByte,
        var rightTrigger: UByte,
        var thumbLeftX: Short,
        var thumbLeftY: Short,
        var thumbRightX: Short,
        var thumbRightY: Short,
        var buttons: EnumSet<XboxButton>
    )

    data class TouchScreenContactReport(
        val contactId: UByte,
        val x: UShort,
        val y: UShort,
        val tip: Boolean,
        // whether to skip the report
        var skipReport: Boolean = true,
    )

    fun sendXboxReport(report: ControllerXboxReport)
    fun sendKeyboardScanCode(down: Boolean, scanCode: UByte, isExtended: Boolean? = null, isAutoRepeat: Boolean? = null, reportBrokenKeyRollover: Boolean? = null)
    fun sendTriggers(left: UByte, right: UByte)
    fun sendControllerStatus(status: UByte)
    fun sendMouse(x: UShort, y: UShort, outOfBounds: Boolean, buttons: UByte, wheelDelta: UByte)
    fun sendTouchScreenReports(reports: List<TouchScreenContactReport>)
    fun sendAbsoluteMouse(x: UShort, y: UShort, dw: UByte, wheelDelta: UByte, wheelDelta2: UByte)

    fun sendControllerId(controllerId: UByte)
}

fun buildFlags(
    isExtended: Boolean?,
    invalidateShortcuts: Boolean?,
    reportBrokenKey: Boolean?
): UByte {
    var flags = 0U.toUByte()
    if (isExtended != null) {
        flags = flags or 0x01U.toUByte()
        if (isExtended) {
            flags = flags or 0x02U.toUByte()
        }
    }
    if (invalidateShortcuts != null) {
        flags = flags or 0x04U.toUByte()
        if (invalidateShortcuts) {
            flags = flags or 0x08U.toUByte()
        }
    }
    if (reportBrokenKey != null) {
        flags = flags or 0x10U.toUByte()
        if (reportBrokenKey) {
            flags = flags or 0x20U.toUByte()
        }
    }
    return flags
}

fun combineButtons(buttons: Iterable<Hidy.XboxButton>): UShort {
    var buttonFlags = 0U.toUShort()
    for (button in EnumSet.allOf(Hidy.XboxButton::class.java)) {
        if (buttons.contains(button)) {
            buttonFlags = buttonFlags or button.value
        }
    }
    return buttonFlags
}

fun noButtons(): EnumSet<Hidy.XboxButton> {
    return EnumSet.noneOf(Hidy.XboxButton::class.java)
}
