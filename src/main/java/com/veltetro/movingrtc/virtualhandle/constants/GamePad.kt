/*
 * Names four gamepad inputs as plain constants that carry no extra data.
 */
package com.veltetro.movingrtc.virtualhandle.constants

enum class GamePad {
    STICK_LEFT, STICK_RIGHT, BT_RT, BT_LT;
}
