/*
 * Declares an input interface for controllers, keyboard, mouse, scroll and touch, plus helpers
 * that pack input state into bit fields. Controller reports hold a mutable EnumSet of XboxButton,
 * which combineButtons folds into one 16-bit mask. mouseButtons and buildFlags pack nullable
 * booleans into a single byte each.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

import java.util.EnumSet

interface Hidy {
    /**
     * Each value is a distinct single bit, so any set of buttons can be ORed together without
     * collisions.
     */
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
    ) {
        // the names its readers use
        val id: UByte get() = controllerId
        val userIndex: UByte get() = controllerId
        /**
         * These aliases write through to the thumb fields, so equals, hashCode and copy see the
         * change.
         */
        var leftThumbX: Short get() = thumbLeftX; set(value) { thumbLeftX = value }
        var leftThumbY: Short get() = thumbLeftY; set(value) { thumbLeftY = value }
        var rightThumbX: Short get() = thumbRightX; set(value) { thumbRightX = value }
        var rightThumbY: Short get() = thumbRightY; set(value) { thumbRightY = value }
        val leftStickX: Short get() = thumbLeftX
        val leftStickY: Short get() = thumbLeftY
        val rightStickX: Short get() = thumbRightX
        val rightStickY: Short get() = thumbRightY
    }

    data class TouchScreenContactReport(
        val contactId: UByte,
        val x: UShort,
        val y: UShort,
        val tip: Boolean,
        // whether to skip the report
        var skipReport: Boolean = true,
    ) {
        /** Another contact report of the same batch follows. */
        var hasNext: Boolean = true
        /**
         * hasNext and screenIndex are declared in the body, so equals, hashCode and copy ignore
         * them; a copy starts with hasNext true and screenIndex 0.
         */
        var screenIndex: UByte = 0u
        val touchId: UByte get() = contactId
        /** 1 while the contact touches, 0 once lifted. */
        val phase: UByte get() = if (tip) 1u else 0u

        /**
         * Renamed on the JVM because the hasNext property already generates a setter named
         * setHasNext.
         */
        @JvmName("hasNextAssign") fun setHasNext(value: Boolean) { hasNext = value }
    }

    fun addController(controllerId: UByte)
    fun removeController(controllerId: UByte)
    fun sendControllerReport(report: ControllerXboxReport)
    fun sendKeyboardKey(down: Boolean, key: UByte, capsLock: Boolean? = null, numLock: Boolean? = null, scrollLock: Boolean? = null)
    fun reportMouseButton(x: UShort, y: UShort, pressed: Boolean, button: UByte, screen: UByte)
    fun reportMouseMove(x: UShort, y: UShort, dx: Byte, dy: Byte, screen: UByte)
    fun reportScroll(dx: Byte, dy: Byte)
    fun reportTouches(reports: List<TouchScreenContactReport>)
}

/** Mouse button bits: left 0x01, right 0x02, middle 0x04; an unknown state counts as released. */
fun mouseButtons(left: Boolean?, middle: Boolean?, right: Boolean?): UByte {
    // Middle takes bit 0x04 even though it is the second parameter; left plus middle pressed gives
    // 0x05.
    var bits = 0
    if (left == true) bits = bits or 0x01
    if (right == true) bits = bits or 0x02
    if (middle == true) bits = bits or 0x04
    return bits.toUByte()
}

fun buildFlags(
    isExtended: Boolean?,
    invalidateShortcuts: Boolean?,
    reportBrokenKey: Boolean?
): UByte {
    // Each argument uses two bits: the lower bit marks that a value was given, the upper bit holds
    // it, and null leaves both clear. For example, (false, true, null) gives 0x01 | 0x04 | 0x08 =
    // 0x0D.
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
    // Walks every enum constant once, so duplicates in the input count once. A and DPadUp give
    // 0x1001.
    for (button in EnumSet.allOf(Hidy.XboxButton::class.java)) {
        if (buttons.contains(button)) {
            buttonFlags = buttonFlags or button.value
        }
    }
    return buttonFlags
}

/**
 * Returns a new empty mutable set, usable as a starting buttons value.
 */
fun noButtons(): EnumSet<Hidy.XboxButton> {
    return EnumSet.noneOf(Hidy.XboxButton::class.java)
}
