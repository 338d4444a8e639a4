/*
 * Turns Android gamepad, joystick and keyboard input into virtual Xbox controller reports and
 * keyboard key events sent through the current state's hidy. Devices are bound to four player
 * slots in slotAssignments, and each slot's negative value keys a report in controllerReports;
 * assignController creates these on demand through allocateSlot and createReport. Key and motion
 * handlers update a report's buttons, triggers and sticks and pass it to reportController, which
 * delays any send that comes within 15 ms of the last one. A coroutine started at construction
 * clears all reports and slots whenever hidyFlow emits, and release cancels it after sending
 * key-up for keyboard keys still held.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

import android.content.Context
import android.os.Build
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import com.veltetro.movingrtc.Default.xbox.vibration.GamepadVibrationHelper
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.utils.LogUtil
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

public class PeripheralInputPaaS(
    state: StatePaaS,
    public val coroutineScope: CoroutineScope,
    public val ioDispatcher: CoroutineDispatcher,
    public val mContext: Context
) {
    /**
     * Replaced by updateState; each hidy lookup reads it afresh, so sends go to the hidy of the
     * latest state.
     */
    public var state: StatePaaS = state
    private val TAG: String = PeripheralInputPaaS::class.java.name
    private var active: Boolean = true
    /**
     * While true, the next non-lock keyboard key also carries the caps, num and scroll lock
     * states; releasePendingKeys sets it back to true.
     */
    public var lockStatePending: Boolean = true
    /**
     * HID usage ids of keyboard keys sent as down and not yet released, so releasePendingKeys can
     * send key-up for each.
     */
    public val pendingKeyCodes: HashSet<Int> = HashSet()
    /**
     * Source of controller ids for createReport; starts at 1 and is reset to 1 by
     * resetControllers.
     */
    public val reportSequence: AtomicInteger = AtomicInteger(1)
    /**
     * Keyed by an XboxControl value (-1 to -4), holding that slot's report; resetControllers,
     * ensureSlot and refreshAll lock on this map.
     */
    public var controllerReports: HashMap<Int, Hidy.ControllerXboxReport> = HashMap()
    public val deviceStates: MutableMap<Any, Any> = LinkedHashMap()
    private var reportJob: Job? = null
    /**
     * Time of the last flushed report, read by reportController to decide whether to delay the
     * next one.
     */
    public var lastReportTime: Date = Date()
    /**
     * Player slot to the Android device id bound to it, or UNASSIGNED; a slot counts as occupied
     * only when its value is above zero.
     */
    public var slotAssignments: MutableMap<XboxControl, Int> = LinkedHashMap()
    /**
     * Below zero, so countActiveSlots and isSlotOccupied treat a slot holding it as free.
     */
    public val UNASSIGNED: Int = -10000
    // Device ids that are accepted even without a gamepad or joystick source
    public val ignoredDeviceIds: Set<Int> = setOf(9998, 9999)
    /**
     * Counts flushes up to 50, then resets and raises reportLevel; both stop changing once
     * reportLevel passes 15, after 16 rounds of 50.
     */
    private var reportTicks: Int = 0
    private var reportLevel: Int = 0
    /**
     * Created lazily by applyVibration and dropped by release.
     */
    private var vibrationHelper: GamepadVibrationHelper? = null
    /**
     * The hidyFlow collector launched in init; release cancels it.
     */
    private val hidyCollectJob: Job
    /**
     * Slot whose device applyVibration vibrates, chosen from the player index of the last
     * vibration request.
     */
    private var vibrationSlot: XboxControl

    /**
     * Slots are set to UNASSIGNED before the collector starts, so a hidyFlow emission handled at
     * once resets an already populated map.
     */
    init {
        slotAssignments[XboxControl.XBOXP1] = UNASSIGNED
        slotAssignments[XboxControl.XBOXP2] = UNASSIGNED
        slotAssignments[XboxControl.XBOXP3] = UNASSIGNED
        slotAssignments[XboxControl.XBOXP4] = UNASSIGNED
        hidyCollectJob = coroutineScope.launch(ioDispatcher + CoroutineName("peripheralHidyCollector")) {
            // The hidy present at launch becomes the old hidy for the first emission, so
            // controllers added to it are removed when a new hidy arrives.
            var hidy = this@PeripheralInputPaaS.state.hidy
            // The flow comes from the state present at construction; a later updateState does not
            // change what is collected.
            this@PeripheralInputPaaS.state.hidyFlow.collect { newHidy ->
                resetControllers(hidy, newHidy)
                hidy = newHidy
            }
        }
        vibrationSlot = XboxControl.XBOXP1
    }

    /**
     * Runs for every hidyFlow emission; oldHidy is the hidy of the previous emission, or the one
     * read when collection began.
     * Controllers are removed before the clear so the old hidy keeps no ids that no report refers
     * to.
     */
    private fun resetControllers(oldHidy: Hidy?, newHidy: Hidy?) {
        synchronized(controllerReports) {
            for (entry in controllerReports.entries) {
                oldHidy?.removeController(entry.value.id)
            }
            controllerReports.clear()
        }
        // Slots and the sequence are reset as well, so the next device becomes player 1 again and
        // its controller gets id 1.
        slotAssignments[XboxControl.XBOXP1] = UNASSIGNED
        slotAssignments[XboxControl.XBOXP2] = UNASSIGNED
        slotAssignments[XboxControl.XBOXP3] = UNASSIGNED
        slotAssignments[XboxControl.XBOXP4] = UNASSIGNED
        controllerReports.clear()
        reportSequence.set(1)
    }

    /**
     * Only later lookups use the new state; no controllers are moved over to its hidy.
     */
    public fun updateState(state: StatePaaS) {
        this.state = state
    }

    public fun onStart() {
    }

    /**
     * Unbinds every slot whose device is missing or disabled, unless the slot holds one of
     * ignoredDeviceIds. InputDevice.isEnabled needs API 27; below that enabled is false, so each
     * slot not holding an ignored id is cleared. A slot already holding UNASSIGNED finds no device
     * and is simply set to UNASSIGNED again. Changing values for existing keys is not a structural
     * change, so the iteration stays valid.
     */
    public fun refreshSlots() {
        for (entry in slotAssignments.entries) {
            val device = InputDevice.getDevice(entry.value)
            val enabled: Boolean? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                device?.isEnabled
            } else {
                false
            }
            if ((enabled != null && enabled != false) || slotAssignments[entry.key] in ignoredDeviceIds) {
                continue
            }
            slotAssignments[entry.key] = UNASSIGNED
        }
        countActiveSlots()
    }

    /**
     * Unbinds all slots but keeps the reports, so assignController later reuses free reports,
     * starting from player 1, instead of creating new ones.
     */
    public fun cleanHandles() {
        slotAssignments[XboxControl.XBOXP1] = UNASSIGNED
        slotAssignments[XboxControl.XBOXP2] = UNASSIGNED
        slotAssignments[XboxControl.XBOXP3] = UNASSIGNED
        slotAssignments[XboxControl.XBOXP4] = UNASSIGNED
        LogUtil.e(TAG, "cleanHandles.....")
    }

    /**
     * Throws if the slot key is missing from the map; init adds all four keys, so this holds for
     * every XboxControl.
     */
    public fun isSlotOccupied(deviceId: XboxControl): Boolean {
        return slotAssignments[deviceId]!! > 0
    }

    /**
     * Creates or reuses a slot for deviceId only when no report is keyed by it and a hidy exists;
     * with no hidy the event gets no controller and handlers stop at their containsKey check.
     */
    public fun ensureSlot(deviceId: Int) {
        synchronized(controllerReports) {
            if (!controllerReports.containsKey(deviceId)) {
                if (state.hidy == null) {
                    return
                }
                assignController(deviceId)
                return
            }
        }
    }

    /**
     * Picks the slot from how many reports already exist, so reports fill P1 to P4 in order: with
     * two reports the device goes into P3 and -3 is returned. With four or more, nothing is bound
     * and deviceId comes back unchanged.
     */
    public fun allocateSlot(deviceId: Int): Int {
        return when (controllerReports.size) {
            0 -> {
                slotAssignments[XboxControl.XBOXP1] = deviceId
                XboxControl.XBOXP1.value
            }
            1 -> {
                slotAssignments[XboxControl.XBOXP2] = deviceId
                XboxControl.XBOXP2.value
            }
            2 -> {
                slotAssignments[XboxControl.XBOXP3] = deviceId
                XboxControl.XBOXP3.value
            }
            3 -> {
                slotAssignments[XboxControl.XBOXP4] = deviceId
                XboxControl.XBOXP4.value
            }
            else -> deviceId
        }
    }

    /**
     * getAndAdd returns the value before the increment, so the first call gives id 1 and the next
     * gives 2; the same id is registered with hidy and stored in the report, and the other numeric
     * fields start at zero.
     */
    public fun createReport(slotKey: Int) {
        val sequence = reportSequence.getAndAdd(1)
        state.hidy?.addController(sequence.toUByte())
        controllerReports[slotKey] = Hidy.ControllerXboxReport(sequence.toUByte(), 0u, 0u, 0, 0, 0, 0, noButtons())
    }

    /**
     * Held keyboard keys are released while state.hidy is still reachable, before the collector is
     * cancelled.
     */
    public fun release() {
        vibrationHelper = null
        releasePendingKeys()
        hidyCollectJob.cancel()
    }

    /**
     * Vibration runs only while player 1 holds a device; the device id is then taken from the slot
     * for playerIndex, with any index outside 1 to 4 mapped to player 1. For example, playerIndex
     * 3 sends the id stored in XBOXP3 and the duration from the config's handleVibrationTime.
     */
    public fun applyVibration(gamePadVibration: GamePadVibration) {
        if (slotAssignments.size > 0) {
            vibrationSlot = when (gamePadVibration.playerIndex) {
                1 -> XboxControl.XBOXP1
                2 -> XboxControl.XBOXP2
                3 -> XboxControl.XBOXP3
                4 -> XboxControl.XBOXP4
                else -> XboxControl.XBOXP1
            }
            if (slotAssignments[XboxControl.XBOXP1]!! > 0) {
                if (vibrationHelper == null) {
                    val mApplication = TYMoving.getMovingConfig()!!.mApplication!!
                    vibrationHelper = GamepadVibrationHelper(mApplication)
                }
                vibrationHelper?.vibrateGamepad(
                    slotAssignments[vibrationSlot]!!,
                    TYMoving.getMovingConfig()!!.handleVibrationTime.toLong(),
                    gamePadVibration.intensity
                )
            }
        }
    }

    /**
     * False both when the event has no device and when the device reports no range for that axis
     * on the event's source.
     */
    public fun hasMotionRange(event: MotionEvent, axis: Int): Boolean {
        return event.device?.getMotionRange(axis, event.source) != null
    }

    public fun onInputDeviceChanged() {
        refreshSlots()
        vibrationHelper?.updateDevices()
    }

    /**
     * Counts slots holding a value above zero; UNASSIGNED (-10000) is never counted, so the result
     * is between 0 and 4.
     */
    public fun countActiveSlots(): Int {
        var count = 0
        for (entry in slotAssignments.entries) {
            if (entry.value > 0) {
                count++
            }
        }
        return count
    }

    /**
     * Handles gamepad and joystick buttons; an event with no device is passed on only for
     * ignoredDeviceIds. A device gets a slot on its first key. For example, with no slots bound,
     * device 7 first maps to 7, ensureSlot binds it to P1 with a report at -1, and the second
     * findSlot call then yields -1. The slot is therefore looked up again after ensureSlot.
     */
    public fun handleKeyEvent(event: KeyEvent): Boolean {
        if (event.device == null) {
            if (ignoredDeviceIds.contains(event.deviceId)) {
                return handlePeripheralKey(event = event)
            }
            return false
        }
        if (!event.device.supportsSource(InputDevice.SOURCE_GAMEPAD) && !event.device.supportsSource(InputDevice.SOURCE_JOYSTICK)) {
            return false
        }
        ensureSlot(deviceId = findSlot(deviceId = event.deviceId))
        val slotKey = findSlot(deviceId = event.deviceId)
        if (!controllerReports.containsKey(slotKey)) {
            return false
        }
        val keyCode = event.keyCode
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return false
        }
        // Back, Menu and Select all map to the Xbox Back button; any unmapped key returns false
        // without sending.
        val xboxKey = when (keyCode) {
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU -> Hidy.XboxButton.Back
            KeyEvent.KEYCODE_BUTTON_A -> Hidy.XboxButton.A
            KeyEvent.KEYCODE_BUTTON_B -> Hidy.XboxButton.B
            KeyEvent.KEYCODE_BUTTON_X -> Hidy.XboxButton.X
            KeyEvent.KEYCODE_BUTTON_Y -> Hidy.XboxButton.Y
            KeyEvent.KEYCODE_BUTTON_L1 -> Hidy.XboxButton.LeftShoulder
            KeyEvent.KEYCODE_BUTTON_R1 -> Hidy.XboxButton.RightShoulder
            KeyEvent.KEYCODE_DPAD_UP -> Hidy.XboxButton.DPadUp
            KeyEvent.KEYCODE_DPAD_DOWN -> Hidy.XboxButton.DPadDown
            KeyEvent.KEYCODE_DPAD_LEFT -> Hidy.XboxButton.DPadLeft
            KeyEvent.KEYCODE_DPAD_RIGHT -> Hidy.XboxButton.DPadRight
            KeyEvent.KEYCODE_BUTTON_THUMBL -> Hidy.XboxButton.LeftThumb
            KeyEvent.KEYCODE_BUTTON_THUMBR -> Hidy.XboxButton.RightThumb
            KeyEvent.KEYCODE_BUTTON_START -> Hidy.XboxButton.Start
            KeyEvent.KEYCODE_BUTTON_SELECT -> Hidy.XboxButton.Back
            KeyEvent.KEYCODE_BUTTON_MODE -> Hidy.XboxButton.Guide
            else -> null
        } ?: return false
        ensureSlot(deviceId = slotKey)
        // Any action other than ACTION_DOWN, including ACTION_UP, releases the button.
        if (event.action == KeyEvent.ACTION_DOWN) {
            controllerReports[slotKey]?.buttons?.add(xboxKey)
        } else {
            controllerReports[slotKey]?.buttons?.remove(xboxKey)
        }
        reportController(slot = slotKey)
        return true
    }

    /**
     * Same flow as handleKeyEvent for ignoredDeviceIds, which may have no InputDevice; here only
     * KEYCODE_MENU, not KEYCODE_BACK, becomes Back.
     */
    public fun handlePeripheralKey(event: KeyEvent): Boolean {
        if (!ignoredDeviceIds.contains(event.deviceId)) {
            return false
        }
        ensureSlot(deviceId = findSlot(deviceId = event.deviceId))
        val slotKey = findSlot(deviceId = event.deviceId)
        if (!controllerReports.containsKey(slotKey)) {
            return false
        }
        val keyCode = event.keyCode
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return false
        }
        val xboxKey = when (keyCode) {
            KeyEvent.KEYCODE_MENU -> Hidy.XboxButton.Back
            KeyEvent.KEYCODE_BUTTON_A -> Hidy.XboxButton.A
            KeyEvent.KEYCODE_BUTTON_B -> Hidy.XboxButton.B
            KeyEvent.KEYCODE_BUTTON_X -> Hidy.XboxButton.X
            KeyEvent.KEYCODE_BUTTON_Y -> Hidy.XboxButton.Y
            KeyEvent.KEYCODE_BUTTON_L1 -> Hidy.XboxButton.LeftShoulder
            KeyEvent.KEYCODE_BUTTON_R1 -> Hidy.XboxButton.RightShoulder
            KeyEvent.KEYCODE_DPAD_UP -> Hidy.XboxButton.DPadUp
            KeyEvent.KEYCODE_DPAD_DOWN -> Hidy.XboxButton.DPadDown
            KeyEvent.KEYCODE_DPAD_LEFT -> Hidy.XboxButton.DPadLeft
            KeyEvent.KEYCODE_DPAD_RIGHT -> Hidy.XboxButton.DPadRight
            KeyEvent.KEYCODE_BUTTON_THUMBL -> Hidy.XboxButton.LeftThumb
            KeyEvent.KEYCODE_BUTTON_THUMBR -> Hidy.XboxButton.RightThumb
            KeyEvent.KEYCODE_BUTTON_START -> Hidy.XboxButton.Start
            KeyEvent.KEYCODE_BUTTON_SELECT -> Hidy.XboxButton.Back
            KeyEvent.KEYCODE_BUTTON_MODE -> Hidy.XboxButton.Guide
            else -> null
        } ?: return false
        ensureSlot(deviceId = slotKey)
        if (event.action == KeyEvent.ACTION_DOWN) {
            controllerReports[slotKey]!!.buttons.add(xboxKey)
        } else {
            controllerReports[slotKey]!!.buttons.remove(xboxKey)
        }
        reportController(slot = slotKey)
        return true
    }

    /**
     * Copies hat, trigger and stick axes into the device's report and sends it; any exception ends
     * handling of that event silently.
     */
    public fun handleMotionEvent(event: MotionEvent?) {
        if (event == null) {
            return
        }
        try {
            if (event.pointerCount == 0) {
                return
            }
            if (event.findPointerIndex(0) == -1) {
                return
            }
            // ignoredDeviceIds skip the source checks because they may have no InputDevice.
            if (!ignoredDeviceIds.contains(event.deviceId)) {
                if (event.device == null) {
                    return
                }
                if (!event.device.supportsSource(InputDevice.SOURCE_GAMEPAD) && !event.device.supportsSource(InputDevice.SOURCE_JOYSTICK)) {
                    return
                }
            }
            // Only the first controller can be created from a motion event; later devices need a
            // key event to get a slot before their motion is used.
            if (controllerReports.size == 0) {
                ensureSlot(deviceId = event.deviceId)
            }
            val slotKey = findSlot(deviceId = event.deviceId)
            if (!controllerReports.containsKey(slotKey)) {
                return
            }
            val report = controllerReports[slotKey] ?: return
            // The D-pad hat bits are cleared before each event and set again from the hat, so a
            // centred hat releases them; values between -0.5 and 0.5 count as centred.
            val buttonLeft = Hidy.XboxButton.DPadLeft
            report.buttons.remove(buttonLeft)
            val buttonRight = Hidy.XboxButton.DPadRight
            report.buttons.remove(buttonRight)
            // Hat X is read only when the device declares that axis, while hat Y is read on every
            // event.
            if (hasMotionRange(event = event, axis = MotionEvent.AXIS_HAT_X)) {
                val hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X).toDouble()
                if (0.5 <= hatX && hatX <= 1.0) {
                    report.buttons.add(buttonRight)
                } else if (-1.0 <= hatX && hatX <= -0.5) {
                    report.buttons.add(buttonLeft)
                }
            }
            val buttonUp = Hidy.XboxButton.DPadUp
            report.buttons.remove(buttonUp)
            val buttonDown = Hidy.XboxButton.DPadDown
            report.buttons.remove(buttonDown)
            val hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y).toDouble()
            // Positive hat Y on Android is down, so 0.5 to 1.0 sets DPadDown.
            if (0.5 <= hatY && hatY <= 1.0) {
                report.buttons.add(buttonDown)
            } else if (-1.0 <= hatY && hatY <= -0.5) {
                report.buttons.add(buttonUp)
            }
            // Trigger axes from 0 to 1 are scaled to 0 to 255: 0.5 gives 127.5, which truncates to
            // 127.
            val triggerMax = 255.0f
            report.leftTrigger = (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) * triggerMax).toInt().toUByte()
            if (report.leftTrigger == 0.toUByte()) {
                // A zero left trigger falls back to the brake axis; a zero right trigger falls
                // back to throttle, then gas, covering devices that report triggers on those axes.
                report.leftTrigger = (event.getAxisValue(MotionEvent.AXIS_BRAKE) * triggerMax).toInt().toUByte()
            }
            report.rightTrigger = (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) * triggerMax).toInt().toUByte()
            if (report.rightTrigger == 0.toUByte()) {
                report.rightTrigger = (event.getAxisValue(MotionEvent.AXIS_THROTTLE) * triggerMax).toInt().toUByte()
            }
            if (report.rightTrigger == 0.toUByte()) {
                report.rightTrigger = (event.getAxisValue(MotionEvent.AXIS_GAS) * triggerMax).toInt().toUByte()
            }
            // Stick axes from -1 to 1 are scaled to about ±32767; Y axes are negated because
            // Android reports up as negative, so a stick fully up (-1.0) gives 32767.
            val stickMax = 32767.0f
            report.leftThumbX = (event.getAxisValue(MotionEvent.AXIS_X) * stickMax).toInt().toShort()
            report.leftThumbY = (event.getAxisValue(MotionEvent.AXIS_Y) * stickMax * -1.0f).toInt().toShort()
            report.rightThumbX = (event.getAxisValue(MotionEvent.AXIS_Z) * stickMax).toInt().toShort()
            report.rightThumbY = (event.getAxisValue(MotionEvent.AXIS_RZ) * stickMax * -1.0f).toInt().toShort()
            reportController(slot = slotKey)
        } catch (ignored: Exception) {
        }
    }

    public fun onKeyEvent(deviceId: Int, event: KeyEvent?) {
        dispatchKey(deviceId = deviceId, event = event)
    }

    /**
     * Key repeats are dropped so a held key sends one down and one up. Both handlers are tried
     * because each returns early for sources it does not handle: keyboard handling for non-gamepad
     * devices, controller handling for gamepads, joysticks and ignoredDeviceIds.
     */
    public fun dispatchKey(deviceId: Int, event: KeyEvent?) {
        if (event == null) {
            return
        }
        try {
            if (event.repeatCount > 0) {
                return
            }
            handleKeyboardKey(event = event)
            handleKeyEvent(event = event)
        } catch (ignored: Exception) {
        }
    }

    public fun onKeyInput(deviceId: Int, event: KeyEvent?) {
        dispatchKey(deviceId = deviceId, event = event)
    }

    /**
     * Sends keys from devices that are neither gamepad nor joystick as HID keyboard input. A
     * device whose id is already bound to a controller report is skipped here, and keys missing
     * from the table below return false.
     */
    public fun handleKeyboardKey(event: KeyEvent): Boolean {
        val device = event.device ?: return false
        if (!device.supportsSource(InputDevice.SOURCE_GAMEPAD) && !device.supportsSource(InputDevice.SOURCE_JOYSTICK)) {
            val slotKey = findSlot(deviceId = event.deviceId)
            if (controllerReports.containsKey(slotKey)) {
                return false
            }
            // Android key code to USB HID keyboard usage id
            val hidKey: Int? = when (event.keyCode) {
                92 -> 75
                93 -> 78
                126 -> 176
                127 -> 177
                7 -> 39
                8 -> 30
                9 -> 31
                10 -> 32
                11 -> 33
                12 -> 34
                13 -> 35
                14 -> 36
                15 -> 37
                16 -> 38
                19 -> 82
                20 -> 81
                21 -> 80
                22 -> 79
                23 -> 40
                24 -> 128
                25 -> 129
                29 -> 4
                30 -> 5
                31 -> 6
                32 -> 7
                33 -> 8
                34 -> 9
                35 -> 10
                36 -> 11
                37 -> 12
                38 -> 13
                39 -> 14
                40 -> 15
                41 -> 16
                42 -> 17
                43 -> 18
                44 -> 19
                45 -> 20
                46 -> 21
                47 -> 22
                48 -> 23
                49 -> 24
                50 -> 25
                51 -> 26
                52 -> 27
                53 -> 28
                54 -> 29
                55 -> 54
                56 -> 55
                57 -> 226
                58 -> 230
                59 -> 225
                60 -> 229
                61 -> 43
                62 -> 44
                66 -> 40
                67 -> 42
                68 -> 53
                69 -> 45
                70 -> 46
                71 -> 47
                72 -> 48
                73 -> 49
                74 -> 51
                75 -> 52
                76 -> 56
                85 -> 205
                86 -> 177
                87 -> 181
                88 -> 182
                89 -> 180
                90 -> 179
                111 -> 41
                112 -> 76
                113 -> 224
                114 -> 228
                115 -> 57
                116 -> 71
                117 -> 227
                118 -> 231
                121 -> 72
                122 -> 74
                123 -> 77
                124 -> 73
                131 -> 58
                132 -> 59
                133 -> 60
                134 -> 61
                135 -> 62
                136 -> 63
                137 -> 64
                138 -> 65
                139 -> 66
                140 -> 67
                141 -> 68
                142 -> 69
                143 -> 83
                144 -> 98
                145 -> 89
                146 -> 90
                147 -> 91
                148 -> 92
                149 -> 93
                150 -> 94
                151 -> 95
                152 -> 96
                153 -> 97
                154 -> 84
                155 -> 85
                156 -> 86
                157 -> 87
                158 -> 99
                159 -> 133
                160 -> 88
                161 -> 103
                162 -> 182
                163 -> 183
                164 -> 127
                else -> null
            }
            if (hidKey != null) {
                // Lock states are sent once, with the first key that is not itself a lock key
                val lockChange = lockStatePending && event.keyCode != KeyEvent.KEYCODE_CAPS_LOCK && event.keyCode != KeyEvent.KEYCODE_NUM_LOCK && event.keyCode != KeyEvent.KEYCODE_SCROLL_LOCK
                state.hidy?.sendKeyboardKey(
                    event.action == KeyEvent.ACTION_DOWN,
                    hidKey.toUByte(),
                    if (lockChange) event.isCapsLockOn else null,
                    if (lockChange) event.isNumLockOn else null,
                    if (lockChange) event.isScrollLockOn else null
                )
                if (lockChange) {
                    lockStatePending = false
                }
                // Any action other than ACTION_DOWN sends a release and drops the key from
                // pendingKeyCodes.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    pendingKeyCodes.add(hidKey)
                } else {
                    pendingKeyCodes.remove(hidKey)
                }
                return true
            }
        }
        return false
    }

    /**
     * Re-arms lock state sending, then sends key-up for each held key; a failure on one key does
     * not stop the rest, and the set is emptied afterwards.
     */
    public fun releasePendingKeys() {
        lockStatePending = true
        for (key in pendingKeyCodes) {
            try {
                state.hidy?.sendKeyboardKey(false, key.toUByte())
            } catch (ignored: Throwable) {
            }
        }
        pendingKeyCodes.clear()
    }

    /**
     * Binds deviceId to a player slot, choosing by how many reports exist and how many slots are
     * occupied. When both counts match, a new report is created for the next slot through
     * allocateSlot; when reports outnumber occupied slots, the device goes into the first free
     * slot and reuses that slot's report. For example, with two reports and only P2 occupied,
     * device 12 goes into P1 and reuses the report at -1. ensureSlot does not use the return
     * value.
     */
    public fun assignController(deviceId: Int): Int {
        var result = deviceId
        val activeCount = countActiveSlots()
        if (activeCount == 0 && controllerReports.size == 0) {
            LogUtil.e(TAG, " p1    ")
            LogUtil.e(TAG, ".........\u521b\u5efap1 \u624b\u67c4......." + deviceId)
            createReport(slotKey = allocateSlot(deviceId = deviceId))
            return XboxControl.XBOXP1.value
        }
        if (controllerReports.size == 1) {
            if (activeCount == 0) {
                slotAssignments[XboxControl.XBOXP1] = deviceId
                return XboxControl.XBOXP1.value
            }
            if (activeCount == 1) {
                LogUtil.e(TAG, ".........\u521b\u5efap2 \u624b\u67c4......." + deviceId)
                createReport(slotKey = allocateSlot(deviceId = deviceId))
            }
        } else if (controllerReports.size == 2) {
            LogUtil.e(TAG, " p2    ")
            if (activeCount == 0) {
                slotAssignments[XboxControl.XBOXP1] = deviceId
                return XboxControl.XBOXP1.value
            }
            if (activeCount == 1) {
                if (!isSlotOccupied(XboxControl.XBOXP1)) {
                    slotAssignments[XboxControl.XBOXP1] = deviceId
                } else {
                    slotAssignments[XboxControl.XBOXP2] = deviceId
                }
                return XboxControl.XBOXP2.value
            }
            if (activeCount == 2) {
                LogUtil.e(TAG, ".........\u521b\u5efap3 \u624b\u67c4......." + deviceId)
                createReport(slotKey = allocateSlot(deviceId = deviceId))
                return XboxControl.XBOXP2.value
            }
        } else if (controllerReports.size == 3) {
            LogUtil.e(TAG, " p3    ")
            if (activeCount == 0) {
                slotAssignments[XboxControl.XBOXP1] = deviceId
                return XboxControl.XBOXP1.value
            }
            if (activeCount == 1 || activeCount == 2) {
                if (!isSlotOccupied(XboxControl.XBOXP1)) {
                    slotAssignments[XboxControl.XBOXP1] = deviceId
                } else if (!isSlotOccupied(XboxControl.XBOXP2)) {
                    slotAssignments[XboxControl.XBOXP2] = deviceId
                } else {
                    slotAssignments[XboxControl.XBOXP3] = deviceId
                }
                return XboxControl.XBOXP3.value
            }
            if (activeCount == 3) {
                LogUtil.e(TAG, ".........\u521b\u5efap4 \u624b\u67c4.......")
                createReport(slotKey = allocateSlot(deviceId = deviceId))
                return XboxControl.XBOXP4.value
            }
        } else if (controllerReports.size == 4) {
            LogUtil.e(TAG, " p4    ")
            if (activeCount == 0) {
                slotAssignments[XboxControl.XBOXP1] = deviceId
                return XboxControl.XBOXP1.value
            }
            if (!isSlotOccupied(XboxControl.XBOXP1)) {
                slotAssignments[XboxControl.XBOXP1] = deviceId
            } else if (!isSlotOccupied(XboxControl.XBOXP2)) {
                slotAssignments[XboxControl.XBOXP2] = deviceId
            } else if (!isSlotOccupied(XboxControl.XBOXP3)) {
                slotAssignments[XboxControl.XBOXP3] = deviceId
            } else {
                slotAssignments[XboxControl.XBOXP4] = deviceId
            }
            result = XboxControl.XBOXP4.value
        }
        return result
    }

    /**
     * Runs refreshSlots while holding the controllerReports lock, so slot checks do not interleave
     * with resetControllers or ensureSlot.
     */
    public fun refreshAll() {
        synchronized(controllerReports) {
            for (entry in controllerReports.entries) {
            }
            refreshSlots()
        }
    }

    // Reports are throttled: a report within 15 ms of lastReportTime is delayed
    public fun reportController(slot: Int) {
        // A newer call cancels any pending delayed send, so within the 15 ms window the latest
        // call decides which slot is sent. For example, 6 ms after the last send, the flush waits
        // 9 ms.
        reportJob?.cancel()
        val delta = Date().time - lastReportTime.time
        if (delta < 15L) {
            reportJob = coroutineScope.launch {
                delay(15 - delta)
                flushReport(slot)
            }
        } else {
            flushReport(slot)
        }
    }

    /**
     * Reads the report when the flush runs, so a delayed send carries every change made during the
     * wait; a slot with no report sends nothing and leaves lastReportTime unchanged.
     */
    private fun flushReport(slot: Int) {
        val report = controllerReports[slot] ?: return
        lastReportTime = Date()
        state.hidy?.sendControllerReport(report)
        refreshAll()
        if (reportLevel <= 15 && ++reportTicks >= 50) {
            reportTicks = 0
            reportLevel++
        }
    }

    // Maps a device id to the value of its assigned XboxControl, or returns the id unchanged
    public fun findSlot(deviceId: Int): Int {
        var slot = deviceId
        for (entry in slotAssignments.entries) {
            if (entry.value == deviceId) {
                slot = entry.key.value
            }
        }
        return slot
    }

    /**
     * The negative values are the keys under which controllerReports stores each player's report
     * and what findSlot returns for a bound device.
     */
    public enum class XboxControl(public val value: Int) {
        XBOXP1(-1),
        XBOXP2(-2),
        XBOXP3(-3),
        XBOXP4(-4)
    }

    fun stopVibration() {
        vibrationHelper?.cancel()
    }
}
