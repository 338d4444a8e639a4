/*
 * Forwards timing reports to the attached Epic. The inner listener sends a warning code when a
 * tick reports exactly 45000 ms left, and a finish code when the countdown ends. release stops the
 * shared timer and detaches the Epic, after which callbacks send nothing.
 */
package com.veltetro.movingrtc.epic.glamorgan.action.time

import android.util.Log

import com.veltetro.movingrtc.constants.glamorgan.GlamorganToEpicPrivateCode
import com.veltetro.movingrtc.epic.Epic
import com.veltetro.movingrtc.socket.data.MovingState
import com.veltetro.movingrtc.utils.customCountDownTime.CountDownTimerSupport
import com.veltetro.movingrtc.utils.customCountDownTime.OnCountDownTimerListener

class GlobalTimingLoop(var epic: Epic?) {

    private val tag: String = GlobalTimingLoop::class.java.name

    private var timer: CountDownTimerSupport? = null
    private val tickInterval = 1000L // 1 秒的时钟间隔
    private val timeout = 80000L // 80 秒为总时长

    fun release() {
        stopTimer()
        timer = null
        epic = null
    }


    /**
     * Reset followed by pause leaves the timer stopped at its start; a null timer is skipped.
     */
    fun stopTimer() {
        if (timer != null) {
            timer!!.reset()
            timer!!.pause()
        }
    }

    inner class GlobalTimingLoopListener : OnCountDownTimerListener {
        override fun onFinish() {
            epic?.notifyRtcState(
                MovingState.SDK_BUSINESS_REPORTING,
                GlamorganToEpicPrivateCode.globalTimingFinishCode()
            )
        }

        override fun onTick(l: Long) {
            Log.e(tag, "l = $l")
            if (l == 45000L) {
                epic?.notifyRtcState(
                    MovingState.SDK_BUSINESS_REPORTING,
                    GlamorganToEpicPrivateCode.globalTimingWarningCode()
                )
            }
        }
    }


}
