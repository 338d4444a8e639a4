package com.veltetro.movingrtc.epic.glamorgan.action

data class GamePadVibration(
    val id: Int,
    val leftVibration: Int,
    val rightVibration: Int
)
