/*
 * The states CountDownTimerSupport moves between: running, paused and finished.
 */
package com.veltetro.movingrtc.utils.customCountDownTime

internal enum class TimerState {
    START, PAUSE, FINISH;
}
