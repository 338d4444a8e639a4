package com.veltetro.movingrtc.epic.glamorgan.action

data class GamePadVibration(
    val id: Int,
    val leftVibration: Int,
    val rightVibration: Int
) {
    /** Player slot (1..4) the vibration is for. */
    val playerIndex: Int get() = id
    val intensity: Int get() = maxOf(leftVibration, rightVibration)
}
