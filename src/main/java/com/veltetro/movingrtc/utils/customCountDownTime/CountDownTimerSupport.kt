/*
 * Counts down from millisInFuture on a java.util.Timer thread at a fixed rate of
 * countDownInterval, computing the time left from each run's scheduled time. onTick and onFinish
 * reach the listener through coroutines on a background dispatcher, not the main thread. start,
 * pause and reset move state among START, PAUSE and FINISH. remainingMillis survives a pause, so
 * start after pause resumes where it stopped.
 */
package com.veltetro.movingrtc.utils.customCountDownTime

import android.os.Handler
import android.os.Looper
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CountDownTimerSupport(
    millisInFuture: Long,
    countDownInterval: Long,
) : ITimerSupport {
    private var state: TimerState = TimerState.FINISH
    private var millisInFuture = 0L
    private var countDownInterval = 0L
    var remainingMillis = 0L
        private set
    private var timer: Timer? = null
    private var handler: Handler
    private var listener: OnCountDownTimerListener? = null
    /**
     * Parallelism 1 means onTick and onFinish callbacks never run at the same time as each other.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    init {
        setMillisInFuture(millisInFuture)
        setCountDownInterval(countDownInterval)
        handler = Handler(Looper.getMainLooper())
    }


    /**
     * 取消计时
     */
    fun cancelTimer() {
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
        }
        timer = null
    }

    /**
     * 创建计时任务
     */
    @Synchronized
    fun createTimerTask(): TimerTask {
        return object : TimerTask() {
            private var startOffset = -1L

            override fun run() {
                if (startOffset < 0L) {
                    // Anchors the clock so time used before a pause still counts: with
                    // millisInFuture 10000 and 7000 left, startOffset becomes T - 3000, and the
                    // run at T + 1000 gives 6000.
                    startOffset = scheduledExecutionTime() - (millisInFuture - remainingMillis)
                    handler.removeCallbacksAndMessages(null)

                    scope.launch {
                        if (listener != null) {
                            listener!!.onTick(remainingMillis)
                        }
                    }

                } else {
                    remainingMillis = millisInFuture - (scheduledExecutionTime() - startOffset)
                    // Captured so the coroutine reports this run's value even if a later run
                    // changes remainingMillis first.
                    val tickMillis = remainingMillis

                    handler.removeCallbacksAndMessages(null)
                    scope.launch {
                        if (listener != null) {
                            listener!!.onTick(tickMillis)
                        }
                    }

                    // The value can drop below zero: 10000 with interval 3000 ticks 10000, 7000,
                    // 4000, 1000, then -2000 before stopping.
                    if (remainingMillis <= 0L) {
                        stop()
                    }
                }
            }
        }
    }

    fun isRunning(): Boolean {
        return state == TimerState.START
    }

    @Synchronized
    fun pause() {
        // Cancelling drops the task but keeps remainingMillis for the next start.
        if (timer != null && state == TimerState.START) {
            cancelTimer()
            state = TimerState.PAUSE
        }
    }

    fun reset() {
        if (timer != null) {
            cancelTimer()
        }
        remainingMillis = millisInFuture
        state = TimerState.FINISH
    }

    fun setCountDownInterval(interval: Long) {
        countDownInterval = interval
    }

    fun setMillisInFuture(millis: Long) {
        millisInFuture = millis
        remainingMillis = millisInFuture
    }

    fun start() {
        if (timer == null && state != TimerState.START) {
            timer = Timer()
            // java.util.Timer throws IllegalArgumentException for an interval of zero or less.
            timer?.scheduleAtFixedRate(createTimerTask(), 0L, countDownInterval)
            state = TimerState.START
        }
    }

    @Synchronized
    fun stop() {
        // pause leaves timer null, so stop while paused does nothing and sends no onFinish.
        if (timer != null) {
            cancelTimer()
            remainingMillis = millisInFuture
            state = TimerState.FINISH
            handler.removeCallbacksAndMessages(null)

            scope.launch {
                if (listener != null) {
                    listener!!.onFinish()
                }
            }

        }
    }

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener?) {
        this.listener = listener
    }
}
