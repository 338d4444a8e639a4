/*
 * Decides when a token renewal is due and tells the listener given to init. The caller sets
 * tokenTime on the SystemClock.elapsedRealtime scale, then scheduleRenew fixes the period and lead
 * time and starts a timer whose every tick runs checkRenewDue. Once the due second is reached,
 * that check sets renewPending and stops the timer. onFinish then hands renewSeconds to
 * onRtcTrack, or otherwise restarts the timer; reset clears all state.
 */
package com.veltetro.movingrtc.epic.glamorgan.action.time

import android.os.SystemClock

import com.veltetro.movingrtc.interfaces.glamorgan.rtc.ObservableRtcToGlamorganListener
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.customCountDownTime.CountDownTimerSupport
import com.veltetro.movingrtc.utils.customCountDownTime.OnCountDownTimerListener

class RenewTokenTiemLoop {

    var listener: ObservableRtcToGlamorganListener? = null
        private set
    private val tag: String = RenewTokenTiemLoop::class.java.name
    private var timer: CountDownTimerSupport? = null
    private val tickInterval = 1000L // 1 秒的时钟间隔
    private var timeoutMillis: Long = -1
    private var leadTime = -1L
    /***************** 时间轴  */
    var scheduledTime: Long = 0 // 原本的截止时间
    var tokenTime: Long = -1 // 戈兰给的时间
    var renewSeconds = 0 // 续签之后的时间
        private set
    private var lastCheckTime = -1L
    var renewPending = false
    /** Last renew state EpicPaaS.updateRenewState passed in. */
    var appState = 0

    val isTimerRunning : Boolean get() = timer?.isRunning() ?: false
 
    
    fun init(epic: ObservableRtcToGlamorganListener?) {
        listener = epic
    }
    
    fun reset() {
        stopTimer()
        timer = null
        renewSeconds = 0
        tokenTime = -1 // 戈兰给的时间
        timeoutMillis = -1
        leadTime = -1L
        scheduledTime = 0 // 原本的截止时间
        lastCheckTime = -1L
        renewPending = false
    }

    // 调度计时器，每秒调用一次 onTick 方法，并且在 timeoutMillis 后触发 onFinish 方法
    fun scheduleRenew(renewSeconds: Int) {
        this.renewSeconds = renewSeconds
        // Period and lead are fixed only on the first call after reset: renewSeconds 61 gives
        // timeoutMillis 61000 and leadTime 30000, since 61 / 2 is integer 30; later calls keep
        // them.
        if (timeoutMillis == -1L && leadTime == -1L) {
            timeoutMillis = (renewSeconds * 1000).toLong()
            leadTime = (renewSeconds / 2 * 1000).toLong()
        }
        // With the lead from a 60 s first call, tokenTime 10000 gives 10000 + 60000 - 30000 =
        // 40000.
        scheduledTime = tokenTime + (renewSeconds * 1000) - leadTime
        if (timer == null) {
            timer = CountDownTimerSupport(timeoutMillis, tickInterval)
            timer!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {

                override fun onFinish() {
                    // Reports only when a due check flagged it; a countdown that ran out first is
                    // simply restarted for another period.
                    if (renewPending) {
                        renewPending = false
                        LogUtil.e(tag , "倒计时完事 然后通知外部 : ${this@RenewTokenTiemLoop.renewSeconds}")
                        listener?.onRtcTrack(this@RenewTokenTiemLoop.renewSeconds)
                    } else {
                        restartTimer()
                    }
                }

                override fun onTick(l: Long) {
                    checkRenewDue()
                }
            })
        }
        restartTimer()
    }

    // 检查是否到续签时间
    fun checkRenewDue() {
        val now = SystemClock.elapsedRealtime()
        lastCheckTime = now
        val time = tokenTime + (renewSeconds * 1000) - leadTime
        // Compares whole seconds: due 40000 against now 39500 gives 39 - 40 = -1, not due; now
        // 40200 gives 40 - 40 = 0, due.
        val l = now / 1000 - time / 1000
        if (l >= 0) { // 到了续签时间
            renewPending = true
            timer?.stop()
        }
    }

    fun restartTimer() {
        // Ignored while the timer runs; otherwise starts a fresh full period.
        if (timer != null && !timer!!.isRunning()){
            // 继续启动计时器
            timer!!.reset()
            timer!!.pause()
            timer!!.start()
        }
    }

    // 停止计时器
    fun stopTimer() {
        if (timer != null) {
            timer!!.reset()
            timer!!.pause()
        }
    }

}
