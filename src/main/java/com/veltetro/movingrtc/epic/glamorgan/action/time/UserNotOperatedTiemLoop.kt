/*
 * Counts idle seconds on a background IO coroutine and passes the running total to the held Epic
 * whenever it reaches a multiple of 30. stop() cancels that coroutine, zeroes the count and drops
 * the Epic, so reportIdle sends nothing afterwards.
 */
package com.veltetro.movingrtc.epic.glamorgan.action.time

import com.veltetro.movingrtc.epic.Epic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class UserNotOperatedTiemLoop(private var epic: Epic?) {
    private var timerJob: Job? = null
    private val logTag = UserNotOperatedTiemLoop::class.java.name
    private val scope = CoroutineScope(Dispatchers.IO)

    @Volatile
    private var idleSeconds = 0

    fun reportIdle(time: Int) {
        epic?.notifyGlamorganCode(time)
    }

    /**
     * 终止本页面的空闲检测
     *
     */
    fun stop() {
        timerJob?.cancel()
        idleSeconds = 0
        epic = null
    }

    // 每秒累计空闲时间，每满30秒上报一次
    private fun setupTimer() {
        timerJob = scope.launch {
            while (isActive) {
                delay(1000)
                // The loop never resets the count, so reports carry 30, 60, 90 and so on.
                idleSeconds++
                if (idleSeconds % 30 == 0) {
                    reportIdle(idleSeconds)
                }
            }
        }
    }
}
