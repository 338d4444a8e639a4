/*
 * Collects jitter-buffer delay readings and writes them to a log file, with an average after every
 * 20 readings. startKeyPress queues each reading into a channel that holds up to 50 items, sending
 * from the main-thread scope. startProcessing runs a loop that checks once a second that one IO
 * collector is draining that channel. The collector writes each value with a timestamp and an
 * index. On the twentieth reading it writes the window average and clears the window state. All
 * state lives in this singleton. Its log files are opened when the object is first accessed, which
 * needs TYMoving's config and application to be present then.
 */
package com.veltetro.movingrtc.latency

import android.util.Log

import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.utils.LogFileStorageUtil

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job

object RTCJitterBufferLatencyController {
    private val TAG = RTCJitterBufferLatencyController::class.java.name

    /**
     * Holds one jitter-buffer reading in milliseconds; startKeyPress sends a new instance for
     * every reading.
     */
    data class LatencyInfo(var googJitterBufferMs: Long)

    // 定义一个协程通道
    private val latencyChannel = Channel<LatencyInfo>(50)

    private var dateFormat: SimpleDateFormat? = null
    /**
     * Readings counted in the current window; it runs from 1 to 20 while collecting and drops back
     * to 0 once the average has been written.
     */
    private var latencyCount = 0

    private val pendingLatencies = mutableMapOf<Any, Any>()

    // 用于计算窗口的平均值
    private var jitterBufferSamples = mutableListOf<Long>(64L)
    private var renderSamples = mutableListOf<Long>(64L)
    private var decodeSamples = mutableListOf<Long>(64L)
    /**
     * Values in the current window; with ten readings of 30 and ten of 50, delaySamples.average()
     * logs 40.0.
     */
    private var delaySamples = mutableListOf<Long>()


    /**
     * Handle to the running collector; handleLatencyInfo checks it so that only one collector
     * drains the channel at a time.
     */
    private var collectorJob: Job? = null

    /**
     * Keeps the once-a-second loop in startProcessing running while it is true.
     */
    private var processing = false

    // 创建一个 CoroutineScope，其生命周期与类实例的生命周期相同
    private val scope = MainScope()

    // 定义处理任务的间隔时间（毫秒）
    private const val PROCESS_INTERVAL_MS = 1000

    // 计算平均值的窗口大小
    private const val WINDOW_SIZE = 20


    private val keyDownTag = "keyDown"

    private val decodeTag = "decode"
    private val renderTag = "render"
    /**
     * Built on first access to the object; each !! throws if TYMoving's config or its application
     * is still null at that point, so both must be set first.
     */
    private var jitterBufferLogFile: LogFileStorageUtil? =
        LogFileStorageUtil("delayJitterBuffer.txt", TYMoving.getMovingConfig2()!!.mApplication!!.applicationContext)

    private var decodeLogFile =
        LogFileStorageUtil("delayDecode.txt", TYMoving.getMovingConfig2()!!.mApplication!!.applicationContext)
    private var renderLogFile =
        LogFileStorageUtil("delayRender.txt", TYMoving.getMovingConfig2()!!.mApplication!!.applicationContext)

    private var jitterBufferLogFile2 =
        LogFileStorageUtil("delayJitterBuffer.txt", TYMoving.getMovingConfig2()!!.mApplication!!.applicationContext)

    private var latencyInfo: LatencyInfo? = LatencyInfo(0)

    private fun getCurrentTime(): String? {
        // The formatter is created on the first call and reused after that; its pattern gives
        // date, time and milliseconds.
        if (dateFormat == null) {
            //  时间格式
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
        }
        return dateFormat?.format(Date())
    }

    /**
     * Starts processLatencyInfo on the IO dispatcher unless the earlier collector is still active.
     */
    private suspend fun handleLatencyInfo() {
        // 在后台线程中执行延迟任务
        if (collectorJob?.isActive == true) return
        collectorJob = scope.launch(Dispatchers.IO) {
            processLatencyInfo()
        }
    }


    private suspend fun processLatencyInfo() {
            // If nothing is queued at this tick, the job ends at once and the next tick tries
            // again. Otherwise collect keeps suspending on the channel and returns only if the
            // channel is closed, so the job stays active and later ticks return early.
            if (!latencyChannel.isEmpty)
            // 监听通道并处理延迟信息
                latencyChannel.receiveAsFlow()
                    .flowOn(Dispatchers.IO)
                    .collect { latencyMsg ->
                        Log.e(TAG, " consumer $latencyMsg ")
                        latencyCount++
                        delaySamples.add(latencyMsg.googJitterBufferMs)
                        // Each line holds the timestamp, the value and its 1-based index within
                        // the window.
                        jitterBufferLogFile?.write("time : ${getCurrentTime()} googJitterBufferMs : ${latencyMsg.googJitterBufferMs} index:${latencyCount} \n")
                        // On the twentieth reading, the average is written between blank lines and
                        // all window state is then reset.
                        if (latencyCount >= WINDOW_SIZE) {
                            jitterBufferLogFile?.write("\n")
                            jitterBufferLogFile?.write(" googJitterBufferMsAverage : ${delaySamples.average()}     \n")
                            jitterBufferLogFile?.write("\n")
                            // 达到窗口大小时，计算平均值并输出结果
                            if (latencyCount >= WINDOW_SIZE) {
                                latencyCount = 0
                                delaySamples.clear()
                                jitterBufferSamples.clear()
                                renderSamples.clear()
                                decodeSamples.clear()
                            }
                        }

                    }
    }


    fun startKeyPress(googJitterBufferMs: Long) {
        scope.launch {
            // 将延迟信息放入通道
            latencyInfo?.googJitterBufferMs = googJitterBufferMs

            // Runs on MainScope, so the send happens on the main dispatcher; if 50 readings are
            // already waiting, the send suspends until the collector takes one.
            latencyChannel.send(LatencyInfo(googJitterBufferMs))
        }
    }


    // 外部调用此方法开始处理
    fun startProcessing() {
        processing = true
        scope.launch {
            // Each pass checks for a collector and then waits PROCESS_INTERVAL_MS, so a collector
            // starts within about a second after readings arrive.
            while (processing) {
                handleLatencyInfo()
                delay(PROCESS_INTERVAL_MS.toLong())
            }
        }
    }
}
