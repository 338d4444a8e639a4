/*
 * Forwards on-screen control callbacks from InputControlsView to the activity's TYMoving session,
 * sending anything only when a session exists and TYMoving.isOperationIdentifier() is true.
 * Releasing a stick builds a motion event from the activity's stored offsets and trigger values,
 * then zeroes that stick's stored offsets. L2 and R2 go out as trigger motion events that the
 * activity builds. Other gamepad buttons and the d-pad go out as key codes through
 * CloudKeyTranslator, with button presses throttled. Gesture and weight callbacks do nothing.
 */
package com.xj.cloud.ui

import com.veltetro.movingrtc.TYMoving
import com.xj.cloud.utils.CloudKeyTranslator
import com.xj.pcvirtualbtn.inputcontrols.Binding
import com.xj.pcvirtualbtn.inputcontrols.InputControlsView

internal class LauncherCloudGameActivityInputCallback(
    private val view: InputControlsView,
    private val activity: LauncherCloudGameActivity
) : InputControlsView.InputCallBack {

    /**
     * The left flag says which stick was released; the other stick's stored offsets and both
     * trigger values are sent unchanged.
     */
    override fun onStickReset(left: Boolean) {
        if (left) {
            // Near-zero axis values put the released stick back to rest
            val motionEvent = CloudKeyTranslator.buildStickMotionEvent(
                1.5259022e-05f,
                -1.5259022e-05f,
                activity.getOffsetRX(),
                activity.getOffsetRY(),
                activity.getTriggerLeft(),
                activity.getTriggerRight()
            )
            // Zeroing the stored left offsets means later events built from them, such as a
            // right-stick reset, report the left stick at rest.
            activity.setOffsetLX(0f)
            activity.setOffsetLY(0f)
            activity.getMoving()?.let { moving ->
                if (TYMoving.isOperationIdentifier()) {
                    moving.onGenericMotionEvent(motionEvent)
                }
            }
        } else {
            // This mirrors the left case, keeping the left stick's stored offsets and sending the
            // right axis near zero.
            val motionEvent = CloudKeyTranslator.buildStickMotionEvent(
                activity.getOffsetLX(),
                activity.getOffsetLY(),
                1.5259022e-05f,
                -1.5259022e-05f,
                activity.getTriggerLeft(),
                activity.getTriggerRight()
            )
            activity.setOffsetRX(0f)
            activity.setOffsetRY(0f)
            activity.getMoving()?.let { moving ->
                if (TYMoving.isOperationIdentifier()) {
                    moving.onGenericMotionEvent(motionEvent)
                }
            }
        }
    }

    override fun onGesture(value: Int, gesturesId: Int) {
    }

    override fun onWeightChanged(index: Int, weight: Float) {
    }

    override fun onBindingEvent(binding: Binding, isDoubleClick: Boolean, action: Float) {
        // isDoubleClick serves as the press flag here: true is a press and false is a release.
        val keyDown = isDoubleClick
        if (binding.isGamepad) {
            view.profile.refreshGamepadState()
            // This is the binding's distance from GAMEPAD_BUTTON_A in the Binding enum, so A gives
            // 0. Any other binding with an offset of 11 or less takes the key path below.
            val gamepadOffset = binding.ordinal - Binding.GAMEPAD_BUTTON_A.ordinal
            // Triggers go out as a motion event built by the activity instead of as a key event.
            if (binding == Binding.GAMEPAD_BUTTON_L2 || binding == Binding.GAMEPAD_BUTTON_R2) {
                val motion = when (binding) {
                    Binding.GAMEPAD_BUTTON_L2 -> activity.buildTriggerEvent(true, keyDown)
                    Binding.GAMEPAD_BUTTON_R2 -> activity.buildTriggerEvent(false, keyDown)
                    else -> null
                }
                activity.getMoving()?.let { moving ->
                    if (moving != null && TYMoving.isOperationIdentifier() && motion != null) {
                        moving.onGenericMotionEvent(motion)
                    }
                }
            } else if (gamepadOffset <= 11) {
                val keycode = CloudKeyTranslator.toKeyCode(binding)
                activity.getMoving()?.let { moving ->
                    if (moving != null && TYMoving.isOperationIdentifier()) {
                        // Drop button presses that follow the last one within 8 ms; releases
                        // always go out, so no key stays held
                        if (keyDown && System.currentTimeMillis() - activity.getLastMoveTime() < 8) {
                            // This is a non-local return out of the inline let, so a dropped press
                            // also skips the d-pad dispatch below. For example, with the last send
                            // at 100 ms, a press at 105 ms is dropped.
                            return
                        }
                        // Only events that are actually sent update the timestamp, and releases
                        // update it too, so the 8 ms window is measured from the last event that
                        // went out.
                        activity.setLastMoveTime(System.currentTimeMillis())
                        // The second argument is 0 for a press and 1 for a release.
                        CloudKeyTranslator.dispatchKeyEvent(
                            keycode,
                            if (keyDown) 0 else 1,
                            moving
                        )
                    }
                }
            }

            // D-pad bindings send their key here whatever the offset check above found, and
            // without the 8 ms throttle.
            if (binding == Binding.GAMEPAD_DPAD_UP ||
                binding == Binding.GAMEPAD_DPAD_RIGHT ||
                binding == Binding.GAMEPAD_DPAD_DOWN ||
                binding == Binding.GAMEPAD_DPAD_LEFT
            ) {
                val csKeyCode = CloudKeyTranslator.toKeyCode(binding)
                activity.getMoving()?.let { moving ->
                    if (moving != null && TYMoving.isOperationIdentifier()) {
                        CloudKeyTranslator.dispatchKeyEvent(
                            csKeyCode,
                            if (keyDown) 0 else 1,
                            moving
                        )
                    }
                }
            }
        }
    }
}
