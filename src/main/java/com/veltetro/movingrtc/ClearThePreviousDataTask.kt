/*
 * Suspends for 500 ms, then sets TYMoving's exiting-the-game-2 flag to false.
 */
package com.veltetro.movingrtc

import kotlinx.coroutines.delay

suspend fun clearThePreviousDataTask() {
    delay(500L)
    TYMoving.Companion.setExitingTheGame2(false)
}
