/*
 * Tracks user idleness by combining two sources: recordOperation keeps a queue of the newest 20
 * timestamped operations, and a one-second coroutine loop counts idle seconds. On every 30th
 * second the loop calls checkIdle, which compares the newest queued operation against the clock
 * and either resets the count or reports it to the Epic. Recording, starting and restarting all
 * return early unless the moving config exists and has statisticsOperated set.
 */
package com.veltetro.movingrtc.epic.glamorgan.action.time

import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.epic.Epic
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class UserNotOperatedTiemLoopV2(private var epic: Epic?) {
    private var timerJob: Job? = null
    private val logTag = UserNotOperatedTiemLoopV2::class.java.name
    private val scope = CoroutineScope(Dispatchers.IO)

    // volatile 保证可见性
    @Volatile
    private var idleSeconds = 0
    private val operations = ConcurrentLinkedQueue<UserOp>()
    private var opList: List<String> = emptyList()

    /**
     * 空闲检测：队尾（最新）操作在30秒内则重新计时，否则上报空闲时长
     */
    fun checkIdle() {
        val currentTimestamp = System.currentTimeMillis()
        val latest = operations.lastOrNull()
        if (latest != null) {
            // This is the newest of the last 20 recorded operations. An op 10 s old restarts
            // the count, while one 45 s old leads to a report.
            if (currentTimestamp - latest.timestamp < 30000L) {
                // While the loop runs, timerJob is non-null, so startTimer returns at once. The
                // only effect here is that the count drops to 0 and the same loop keeps ticking.
                restartTimer()
                return // 提前终止检查
            }
        }
        // The value sent here is always a multiple of 30, because only the loop calls this. With
        // no operations recorded, reports go out at 30, 60, 90.
        reportIdle(idleSeconds)
    }

    fun reportIdle(time: Int) {
        epic?.notifyGlamorganCode(time)
    }

    /**
     * 终止本页面的空闲检测
     *
     */
    fun stop() {
        timerJob?.cancel()
        // Nulling the job lets a later startTimer launch a fresh loop, since startTimer refuses
        // while timerJob is set.
        timerJob = null
        idleSeconds = 0
        epic = null
        operations.clear()
        opList = emptyList()
    }

    fun recordOperation(op: String) {
        val moving = TYMoving.getMovingConfig2()
        if (moving == null || !moving.statisticsOperated) return
        // 限制操作记录最大长度
        if (operations.size >= 20) {
            // Offer appends at the tail, so the head is the oldest entry, and dropping it keeps
            // the queue at 20.
            operations.poll() // 移除最旧元素
        }
        operations.offer(UserOp(op, System.currentTimeMillis()))
    }

    @Synchronized
    fun restartTimer() {
        // 版本不支持，则不执行任何操作
        val moving = TYMoving.getMovingConfig2()
        if (moving == null || !moving.statisticsOperated) return

        // 重置流程
        idleSeconds = 0
        startTimer()
    }

    @Synchronized
    fun startTimer() {
        // 如果计时器已在运行，则不执行任何操作
        if (timerJob != null) {
            return
        }
        val moving = TYMoving.getMovingConfig2()
        // 版本不支持，则不执行任何操作
        if (moving == null || !moving.statisticsOperated) return

        timerJob = scope.launch {
            while (isActive) {
                delay(1000)
                idleSeconds++
                if (idleSeconds % 30 == 0) {
                    checkIdle()
                }
            }
        }
    }
}
