/*
 * Watches game start with a 60-second countdown that reports to Epic. startTimer builds the timer
 * once and starts it. With exactly 42000 ms left it calls checkTimeout once, guarded by
 * reminderSent; with exactly 30000 ms left it sends a start-game report; on finish it signals a
 * start-timeout failure while gameStarted is false. release stops the timer, clears both flags and
 * detaches Epic, so a later start behaves like the first.
 */
package com.veltetro.movingrtc.epic.glamorgan.action.time

import com.veltetro.movingrtc.constants.glamorgan.GlamorganToEpicPrivateCode
import com.veltetro.movingrtc.epic.Epic
import com.veltetro.movingrtc.socket.data.MovingState
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.customCountDownTime.CountDownTimerSupport
import com.veltetro.movingrtc.utils.customCountDownTime.OnCountDownTimerListener

class StartGameTiemLoop(var epic: Epic?)   {

    private val tag: String = StartGameTiemLoop::class.java.name

    private var timer: CountDownTimerSupport? = null
    private val tickInterval = 1000L // 1 秒的时钟间隔
    private val timeout = 60000L // 60 秒总时长

    private var reminderSent = false // 提示信息只发送一次~

    private var gameStarted = false // 检测启动~

    fun release() {
        stopTimer()
        timer = null
        reminderSent = false
        gameStarted = false
        epic = null
    }

    fun restartTimer(){
        // A running timer is left alone; otherwise reset, pause, start begins a full 60000 ms run.
        if (timer != null && !timer!!.isRunning()){
            timer!!.reset()
            timer!!.pause()
            timer!!.start()
        }
    }

    fun startTimer() {
        if (timer == null){
            timer = CountDownTimerSupport(timeout, tickInterval)
            timer!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {

                override fun onFinish() {
                    if (!gameStarted) {
                        LogUtil.e(tag , "60秒还未启动 直接关闭")
                        epic?.notifyStateChanged(MovingState.RTC_START_TIMEOUT_FAILED , GlamorganToEpicPrivateCode.startTimeoutCode())
                        // Also marks the reminder as sent, so a restarted run that reaches 42000
                        // ms skips checkTimeout.
                        reminderSent = true
                    }
                }

                override fun onTick(l: Long) {
                    LogUtil.e(tag, "l $l")

                    if (l == 42000L && !reminderSent) {
                        LogUtil.e(tag, "通知用户直接走重来")
                        epic?.checkTimeout()
                        reminderSent = true
                    }

                    if (l == 30000L) {
                        epic?.notifyRtcState(MovingState.SDK_BUSINESS_REPORTING, GlamorganToEpicPrivateCode.startGameReportCode())
                    }

                }
            })
        }
        restartTimer()
    }
    
    
    fun stopTimer() {
        if (timer != null) {
            timer!!.reset()
            timer!!.pause()
        }
    }


}
