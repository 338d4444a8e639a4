/*
 * Builds protobuf wire-format bytes by hand for the Hidy input messages. Fields keeps each
 * message's values in a map keyed by field number and writes them in ascending field order. Nested
 * messages are serialized first, so their length is known before they are written as
 * length-delimited records. Builders and child getters hand back the very objects stored in the
 * tree, so setters called on them later still change what toByteArray produces. Nothing is encoded
 * until toByteArray is called.
 */
package glamorgan.hidy

import java.io.ByteArrayOutputStream

/**
 * Hidy 输入事件消息（protobuf 线格式）：HidyUnch 把输入组装成 DispatchEventMessage，经 Unchannel 发出。
 *
 * DispatchEventMessage: 1 timestamp, 2 groupId, 3 reportId (varint), 4 events (repeated Event)。
 * Event 只放一个子消息：1 controllerXboxReport, 2 keyboardKeyboardScanCodeDown, 3 mouseMouseWheel,
 * 4 mouseSetMousePosition, 5 mouseMouseButton, 6 touchscreenReportTouchScreenContact, 7 mouseRelativeMouseMove。
 * 有符号量（摇杆、滚轮与相对位移）按 sint32（zigzag）写，其余按 varint 写。
 */
class Hidy private constructor() {

    enum class KeyState(val number: Int) { RELEASED(0), PRESSED(1) }

    enum class MouseButton(val number: Int) {
        NONE(0), LEFT(1), MIDDLE(2), RIGHT(3), BACK(4), FORWARD(5);

        companion object {
            @JvmStatic
            fun forNumber(value: Int): MouseButton? = entries.firstOrNull { it.number == value }
        }
    }

    /** 一个消息的字段（按字段号有序），写成 protobuf 线格式 */
    abstract class Fields {
        /**
         * The sorted map fixes the output order by field number. Putting the same field twice
         * keeps only the last value.
         */
        private val values = sortedMapOf<Int, Any>()

        internal fun put(field: Int, value: Any) = apply { values[field] = value }

        /**
         * Every call for the same field returns the same child, so edits made through any
         * reference to it reach the serialized parent.
         */
        @Suppress("UNCHECKED_CAST")
        internal fun <T : Fields> child(field: Int, create: () -> T): T =
            values.getOrPut(field) { create() } as T

        /**
         * Recursive: each nested Fields calls this again through writeChild to get its own bytes.
         */
        fun toByteArray(): ByteArray = ByteArrayOutputStream().also { out -> writeTo(out) }.toByteArray()

        private fun writeTo(out: ByteArrayOutputStream) {
            // The tag is field shl 3, with the low three bits as the wire type (0 for varints).
            // For example, field 3 gives tag 0x18. Values of any other type write nothing. A
            // negative Int is sign-extended to a Long and so takes ten bytes. Signed values are
            // zigzag-mapped and masked to 32 bits: -1 becomes 1, 1 becomes 2 and -2 becomes 3.
            for ((field, value) in values) {
                when (value) {
                    is Long -> { varint(out, (field shl 3).toLong()); varint(out, value) }
                    is Int -> { varint(out, (field shl 3).toLong()); varint(out, value.toLong()) }
                    is Signed -> { varint(out, (field shl 3).toLong()); varint(out, ((value.v shl 1) xor (value.v shr 31)).toLong() and 0xffffffffL) }
                    is Fields -> writeChild(out, field, value)
                    is List<*> -> value.forEach { writeChild(out, field, it as Fields) }
                }
            }
        }

        /**
         * Wire type 2 is length-delimited: tag, byte count, then the child's bytes. Field 4 gives
         * tag 0x22. A List writes one such record per element, in list order.
         */
        private fun writeChild(out: ByteArrayOutputStream, field: Int, child: Fields) {
            val bytes = child.toByteArray()
            varint(out, ((field shl 3) or 2).toLong())
            varint(out, bytes.size.toLong())
            out.write(bytes)
        }

        /**
         * Writes seven bits per byte, low bits first, with the high bit set on every byte but the
         * last. For example, 300 becomes 0xAC 0x02. The unsigned shift lets negative values end
         * after ten bytes.
         */
        private fun varint(out: ByteArrayOutputStream, value: Long) {
            var v = value
            while (v and 0x7fL.inv() != 0L) {
                out.write(((v and 0x7f) or 0x80).toInt())
                v = v ushr 7
            }
            out.write(v.toInt())
        }

        /**
         * A marker that makes writeTo zigzag-encode the wrapped Int instead of writing it as a
         * plain varint.
         */
        internal class Signed(val v: Int)
    }

    class DispatchEventMessage private constructor() : Fields() {
        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }

        class Builder internal constructor() {
            /**
             * The builder holds the message itself, and build returns that same instance rather
             * than a copy.
             */
            private val message = DispatchEventMessage()
            private val events = mutableListOf<Event>()

            fun setTimestamp(value: Long) = apply { message.put(1, value) }
            fun setGroupId(value: Long) = apply { message.put(2, value) }
            fun setReportId(value: Long) = apply { message.put(3, value) }
            /**
             * The same mutable list is stored under field 4 on every call, so events are written
             * in the order they were added. An Event filled in after being added still shows up in
             * the output.
             */
            fun addEventsBuilder(): Event = Event().also { events.add(it); message.put(4, events) }
            fun build(): DispatchEventMessage = message
        }
    }

    /**
     * Reading any of these properties creates and stores its sub-message. Even an untouched one is
     * written as a tag with length 0, and reading several puts several sub-messages into one
     * Event.
     */
    class Event internal constructor() : Fields() {
        val controllerXboxReportBuilder get() = child(1) { ControllerXboxReport() }
        val keyboardKeyboardScanCodeDownBuilder get() = child(2) { KeyboardScanCode() }
        val mouseMouseWheelBuilder get() = child(3) { MouseWheel() }
        val mouseSetMousePositionBuilder get() = child(4) { MousePosition() }
        val mouseMouseButtonBuilder get() = child(5) { MouseButtonEvent() }
        val touchscreenReportTouchScreenContactBuilder get() = child(6) { TouchScreenContactReport() }
        val mouseRelativeMouseMoveBuilder get() = child(7) { RelativeMouseMove() }
    }

    class ControllerXboxReport internal constructor() : Fields() {
        fun setUserIndex(v: Int) = apply { put(1, v) }
        fun setLeftTrigger(v: Int) = apply { put(2, v) }
        fun setRightTrigger(v: Int) = apply { put(3, v) }
        fun setLeftStickX(v: Int) = apply { put(4, Signed(v)) }
        fun setLeftStickY(v: Int) = apply { put(5, Signed(v)) }
        fun setRightStickX(v: Int) = apply { put(6, Signed(v)) }
        fun setRightStickY(v: Int) = apply { put(7, Signed(v)) }
        fun setButtons(v: Int) = apply { put(8, v) }
    }

    class KeyboardScanCode internal constructor() : Fields() {
        fun setScanCode(v: Int) = apply { put(1, v) }
        fun setKeyState(v: KeyState) = apply { put(2, v.number) }
        fun setKeyboardKeys(v: Int) = apply { put(3, v) }
    }

    class MouseWheel internal constructor() : Fields() {
        fun setDeltaX(v: Int) = apply { put(1, Signed(v)) }
        fun setDeltaY(v: Int) = apply { put(2, Signed(v)) }
    }

    class MousePosition internal constructor() : Fields() {
        fun setMouseX(v: Int) = apply { put(1, v) }
        fun setMouseY(v: Int) = apply { put(2, v) }
        fun setScreenIndex(v: Int) = apply { put(3, v) }
    }

    class MouseButtonEvent internal constructor() : Fields() {
        fun setMouseX(v: Int) = apply { put(1, v) }
        fun setMouseY(v: Int) = apply { put(2, v) }
        /**
         * A null button is written as 0, the same number as NONE.
         */
        fun setMouseButton(v: MouseButton?) = apply { put(3, v?.number ?: 0) }
        fun setKeyState(v: KeyState) = apply { put(4, v.number) }
        fun setScreenIndex(v: Int) = apply { put(5, v) }
    }

    class TouchScreenContactReport internal constructor() : Fields() {
        fun setScreenIndex(v: Int) = apply { put(1, v) }
        /**
         * Field 2 holds a single child, so a report carries at most one contact.
         */
        val touchScreenContactBuilder get() = child(2) { TouchScreenContact() }
    }

    class TouchScreenContact internal constructor() : Fields() {
        fun setTouchId(v: Int) = apply { put(1, v) }
        fun setX(v: Int) = apply { put(2, v) }
        fun setY(v: Int) = apply { put(3, v) }
        fun setPhase(v: Int) = apply { put(4, v) }
    }

    class RelativeMouseMove internal constructor() : Fields() {
        fun setMouseX(v: Int) = apply { put(1, v) }
        fun setMouseY(v: Int) = apply { put(2, v) }
        fun setDeltaX(v: Int) = apply { put(3, Signed(v)) }
        fun setDeltaY(v: Int) = apply { put(4, Signed(v)) }
        fun setScreenIndex(v: Int) = apply { put(5, v) }
    }
}
