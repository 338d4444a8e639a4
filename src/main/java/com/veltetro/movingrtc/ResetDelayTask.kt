/*
 * Suspend wrapper that calls onMovingCloseALL on the given TYMoving with no delay.
 */
package com.veltetro.movingrtc

suspend fun resetDelayTask(moving: TYMoving) {
    moving.onMovingCloseALL()
}
