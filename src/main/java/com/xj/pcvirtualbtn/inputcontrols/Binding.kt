package com.xj.pcvirtualbtn.inputcontrols

/**
 * What an on-screen control sends. The twelve gamepad buttons keep this order from A on, with the
 * D-pad after them: callers use the offset from GAMEPAD_BUTTON_A.
 */
enum class Binding(val label: String) {
    NONE(""),
    GAMEPAD_BUTTON_A("A"),
    GAMEPAD_BUTTON_B("B"),
    GAMEPAD_BUTTON_X("X"),
    GAMEPAD_BUTTON_Y("Y"),
    GAMEPAD_BUTTON_L1("LB"),
    GAMEPAD_BUTTON_R1("RB"),
    GAMEPAD_BUTTON_SELECT("SEL"),
    GAMEPAD_BUTTON_START("STA"),
    GAMEPAD_BUTTON_L3("LS"),
    GAMEPAD_BUTTON_R3("RS"),
    GAMEPAD_BUTTON_L2("LT"),
    GAMEPAD_BUTTON_R2("RT"),
    GAMEPAD_DPAD_UP("↑"),
    GAMEPAD_DPAD_RIGHT("→"),
    GAMEPAD_DPAD_DOWN("↓"),
    GAMEPAD_DPAD_LEFT("←");

    val isGamepad: Boolean
        get() = name.startsWith("GAMEPAD_")
}
