/*
 * Measures key-press, decode and render latencies by stamping start and stop times into one shared
 * LatencyInfo, queuing finished records on a channel and appending them, with periodic averages,
 * to three log files. Each start function adds an entry to pendingInfos, keyed by its action, only
 * when none is pending and enough time has passed since the previous stop. The matching stop
 * function fills in end times and latency, sends the record and removes the entry. Start and stop
 * work runs in coroutines on the main-thread MainScope, while startProcessing keeps launching a
 * consumer that reads the channel off the main thread.
 */
package com.veltetro.movingrtc.latency

import android.os.SystemClock
import android.util.Log
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.utils.LogFileStorageUtil
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/*
* 测试延迟用。
* */
object RTCLatencyController {
    private val TAG = RTCLatencyController::class.java.name;

    /**
     * Buffered channel holding up to 50 finished records; with the default overflow policy a send
     * suspends the producing coroutine, not the thread, once 50 records are waiting.
     */
    private val latencyChannel: Channel<LatencyInfo> = Channel(50)
    /**
     * Each start function stores the same blankInfo object here, so every value in this map refers
     * to one instance.
     */
    private val pendingInfos: MutableMap<String, LatencyInfo> =
        LinkedHashMap<String, LatencyInfo>()
    /**
     * These four lists collect one sample per consumed record of the matching kind and are cleared
     * together every 20 events; they are mutated only by the consumer.
     */
    private var keyLatencies = ArrayList<Long>(64)
    private var decodeLatencies = ArrayList<Long>(64)
    private var renderLatencies = ArrayList<Long>(64)
    private var keyFrameworkLatencies = ArrayList<Long>(64)
    var dateFormat: SimpleDateFormat? = null
    /**
     * Creates the formatter on first call and reuses it, giving wall-clock timestamps down to
     * milliseconds for each log line.
     */
    private fun formatNow(): String? {
        if (dateFormat == null) dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
        return dateFormat?.format(Date())
    }

    /**
     * Decode and render stops are accepted only after at least this many milliseconds, and this
     * value is then subtracted, so the reported latency is the time beyond one second and never
     * negative.
     */
    private val thresholdMs = 1000
    /**
     * Counts consumed records of every action together, not per action, and drives the 20-event
     * averaging window.
     */
    private var eventCount = 0

    /**
     * MainScope uses the main dispatcher with a supervisor job, so the start and stop coroutines
     * run one at a time on the main thread in the order they were posted.
     */
    private val scope = MainScope()

    /**
     * Gates the loop in startProcessing; the loop ends at the next check after this becomes false.
     */
    private var running = false

    /**
     * One record carries fields for all three measurements; the consumer reads only the group that
     * matches action.
     */
    data class LatencyInfo(
        var action: String,
        var keyStartTimeMs: Long,
        var keyEndTimeMs: Long,
        var keyLatencyMs: Long,
        var decodeStartTimeMs: Long,
        var decodeEndTimeMs: Long,
        var decodeLatencyMs: Long,
        var renderStartTimeMs: Long,
        var renderEndTimeMs: Long,
        var renderLatencyMs: Long,
        var keyEventTimeMs: Long,
        var keyEventEndTimeMs: Long,
        var keyEventLatencyMs: Long
    )


// Action field
    val keyDownAction = "keyDown"

    val decodeAction = "decode"
    val renderAction = "render"


    private var keyInfo: LatencyInfo? = null
    private var decodeInfo: LatencyInfo? = null
    private var renderInfo: LatencyInfo? = null

    private var keyLog: LogFileStorageUtil? = null
    private var decodeLog: LogFileStorageUtil? = null
    private var renderLog: LogFileStorageUtil? = null

    /**
     * Mutable template reused by every start and stop call; each start overwrites action and
     * resets its own group of fields, leaving the other groups as they were.
     */
    private var blankInfo: LatencyInfo? = LatencyInfo(
        "",
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    )


    /**
     * Runs on the object's first access, and the non-null assertions throw if TYMoving has no
     * config or application at that point.
     */
    init {
        keyLog = LogFileStorageUtil(
            "delayKey.txt",
            TYMoving.getMovingConfig()!!.mApplication!!.applicationContext
        )
        decodeLog = LogFileStorageUtil(
            "delayDecode.txt",
            TYMoving.getMovingConfig()!!.mApplication!!.applicationContext
        )
        renderLog = LogFileStorageUtil(
            "delayRender.txt",
            TYMoving.getMovingConfig()!!.mApplication!!.applicationContext
        )
    }


    //  这个是消费的地方 消费  可能比较耗时间吧。
    private suspend fun processLatencyInfo() {
        // When the channel is empty this call returns at once, and the next one-second tick tries
        // again.
        if (latencyChannel.isEmpty == false) {
            // consumeAsFlow receives from the channel until it is closed, so once this collect
            // starts it keeps running and handles later records as they arrive; flowOn moves only
            // the receiving to IO, while the lambda runs in the caller's Default context.
            latencyChannel.consumeAsFlow().flowOn(Dispatchers.IO).collect { latencyInfo ->

                Log.e(TAG, " consumer " + latencyInfo + " ")
                eventCount++
                if (latencyInfo.action == keyDownAction) {
                    keyFrameworkLatencies.add(latencyInfo.keyEventLatencyMs)
                    keyLatencies.add(latencyInfo.keyLatencyMs)
                    keyLog?.write(  "time : "+formatNow()
                        +" action : " + latencyInfo.action +
                            " keyStartTimeMs : " + latencyInfo.keyStartTimeMs +
                            " keyEndTimeMs : " + latencyInfo.keyEndTimeMs +
                            " keyLatencyMs : " + latencyInfo.keyLatencyMs +
                            "  keyEventTimeMs : " + latencyInfo.keyEventTimeMs +
                            " keyEventEndTimeMs : " + latencyInfo.keyEventEndTimeMs +
                            "  keyEventLatencyMs : " + latencyInfo.keyEventLatencyMs+" index:"+eventCount+" \n")
                    // Only the log of the action whose record is the 20th writes averages. For
                    // example, if the 20th record is a decode, decodeLog gets the mean of the
                    // decode samples since the last reset, while the key and render samples are
                    // dropped without an average. The list just added to is never empty here, so
                    // average() has at least one value.
                    if (eventCount >= 20) {
                        keyLog?.write("\n")
                        keyLog?.write( " keyFrameworkAverage : " + keyFrameworkLatencies.average() +"  keyAverage : " + keyLatencies.average() +"    \n")
                        keyLog?.write("\n")
                    }
                }
                if (latencyInfo.action == decodeAction) {
                    decodeLatencies.add(latencyInfo.decodeLatencyMs)
                    decodeLog?.write(
                        "time : "+formatNow()
                                +" action : " + latencyInfo.action +
                                " decodeStartTimeMs : " + latencyInfo.decodeStartTimeMs +
                                " decodeEndTimeMs : " + latencyInfo.decodeEndTimeMs +
                                " decodeLatencyMs : " + latencyInfo.decodeLatencyMs+" index:"+eventCount+" \n")
                    if (eventCount >= 20) {
                        decodeLog?.write("\n")
                        decodeLog?.write( " decodeAverage : " + decodeLatencies.average()+"    \n")
                        decodeLog?.write("\n")
                    }
                }
                if (latencyInfo.action == renderAction) {
                    renderLatencies.add(latencyInfo.renderLatencyMs)
                    renderLog?.write("time : "+formatNow()
                                +" action : " + latencyInfo.action +
                                " renderStartTimeMs : " + latencyInfo.renderStartTimeMs +
                                " renderEndTimeMs : " + latencyInfo.renderEndTimeMs +
                                " renderLatencyMs : " + latencyInfo.renderLatencyMs+" index:"+eventCount+" \n")
                    if (eventCount >= 20) {
                        renderLog?.write("\n")
                        renderLog?.write(  " renderAverage : " + renderLatencies.average()+"    \n")
                        renderLog?.write("\n")
                    }
                }
                // Resets the window for all actions at once, after the per-action writes above
                // have used the lists.
                if (eventCount>=20){
                    eventCount = 0
                    keyFrameworkLatencies.clear()
                    keyLatencies.clear()
                    decodeLatencies.clear()
                    renderLatencies.clear()
                }

            }

        }
    }


    // 启动一个消费线程
    private suspend fun handleLatencyInfo() {
        // Launches and returns immediately, so the caller's delay sets how often consumers are
        // launched, not how fast records are handled.
        scope.launch(Dispatchers.Default) {
            processLatencyInfo()
        }

    }


    private fun startKeyPress(action: String, eventTimeMs: Long) {
        scope.launch {
            keyInfo = pendingInfos[action]
            val currentTime =System.currentTimeMillis()

            // A new key measurement starts only when none is pending for this action and at least
            // one second has passed since the last key stop, including a stop whose sample was
            // discarded.
            if(keyInfo == null && (currentTime - keyStopMs) >= 1000) {
                keyStartMs = System.currentTimeMillis()
                blankInfo?.action = action
                blankInfo?.keyStartTimeMs =  keyStartMs
                blankInfo?.keyEndTimeMs = 0
                blankInfo?.keyLatencyMs = 0
                blankInfo?.keyEventEndTimeMs = 0
                blankInfo?.keyEventTimeMs = eventTimeMs
                blankInfo?.keyEventLatencyMs = 0
                pendingInfos[action] = blankInfo!!
            }
        }
    }


    /**
     * Stop and start times on the wall clock that the start and stop functions use for their
     * one-second gaps and latencies; keyElapsedRealtimeMs uses the elapsed-realtime clock instead.
     */
    private var keyStartMs: Long = 0
    private var keyStopMs: Long = 0
    private var keyElapsedRealtimeMs: Long = 0
    private var decodeStartMs: Long = 0
    private var lastdecodeStopMs: Long = 0
    private var renderStartMs: Long = 0
    private var renderStopMs: Long = 0

    private fun startDecode(action: String) {
        scope.launch {
            decodeInfo = pendingInfos[action]
            val currentTime: Long  = System.currentTimeMillis()
            // Like the key path, decode starts only with nothing pending for the action and at
            // least one second after the previous decode stop.
            if (decodeInfo === null && (currentTime-lastdecodeStopMs)>=1000) {
                Log.e(
                    TAG,
                    "startDecode  " + decodeInfo
                )
                decodeStartMs = System.currentTimeMillis()

                blankInfo?.action = action
                blankInfo?.decodeStartTimeMs = decodeStartMs
                blankInfo?.decodeEndTimeMs = 0
                blankInfo?.decodeLatencyMs = 0

                pendingInfos[action] = blankInfo!!
                Log.e(
                    TAG,
                    " startKeyPress " + pendingInfos
                )
            }
        }
    }


    private fun stopDecode(action: String) {
        scope.launch {
            val currentTime = System.currentTimeMillis()
            decodeInfo = pendingInfos[action]
            // Ignores stops that arrive less than one second after decodeStartMs, leaving the
            // entry pending for a later stop.
            if (decodeInfo != null && (currentTime - decodeStartMs) >= 1000) {
                lastdecodeStopMs = System.currentTimeMillis()
                blankInfo?.decodeEndTimeMs = lastdecodeStopMs

                // Example: start at 10000 and stop at 11230 gives 11230 - 10000 - 1000 = 230 ms.
                val latency = lastdecodeStopMs - decodeStartMs - thresholdMs
                blankInfo?. decodeLatencyMs = latency

                // 更新 pendingInfos 中的信息
                pendingInfos[action] = blankInfo!!
                // 在这里处理延迟信息，例如记录、分析等
                Log.e(
                    TAG,
                    "latency " + latency + " stopKeyPress " + decodeInfo + "   "
                )
                // Sends the shared instance itself, unlike stopKeyPress, so the consumer reads
                // whatever the fields hold when it processes the record.
                latencyChannel.send(blankInfo!!)
                // 清除 decodeInfo
                decodeInfo = null
                // 从 pendingInfos 中移除已处理的信息
                pendingInfos.remove(action)
            }
        }
    }



    private fun stopKeyPress(action: String) {
        scope.launch {
            keyInfo = pendingInfos[action]

            if (keyInfo != null) {
                keyStopMs = System.currentTimeMillis()
                keyElapsedRealtimeMs = SystemClock.elapsedRealtime()
                val latency = keyStopMs - keyStartMs

                // A press over 50 ms is dropped: the entry is removed and nothing is sent, but
                // keyStopMs has already advanced, which delays the next start by one second.
                if( latency>50){
                    // 更新 pendingInfos 中的信息
                    pendingInfos[action] = blankInfo!!
                    // 清除 keyInfo
                    keyInfo = null
                    // 从 pendingInfos 中移除已处理的信息
                    pendingInfos.remove(action)
                    return@launch
                }
                // eventTimeMs from startKeyPress is subtracted from elapsedRealtime, so callers
                // must pass it on that clock for this value to mean anything.
                blankInfo?.keyEventLatencyMs = keyElapsedRealtimeMs - blankInfo?.keyEventTimeMs!!
                blankInfo?.keyEndTimeMs = keyStopMs
                blankInfo?.keyEventEndTimeMs = keyElapsedRealtimeMs
                blankInfo?.keyLatencyMs = latency
                // 更新 pendingInfos 中的信息
                pendingInfos[action] = blankInfo!!
                // 在这里处理延迟信息，例如记录、分析等
                Log.e(
                    TAG,
                    "stopKeyPress  latency " + latency + " stopKeyPress " + keyInfo + "   "
                )
                // Sends a copy, so later changes to blankInfo do not alter the queued key record.
                latencyChannel.send(blankInfo!!.copy())
                // 清除 keyInfo
                keyInfo = null
                // 从 pendingInfos 中移除已处理的信息
                pendingInfos.remove(action)
            }
        }
    }


    private fun startRender(action: String) {
        scope.launch {
            renderInfo = pendingInfos[action]
            val currentTime = System.currentTimeMillis()
            // Render starts under the same rule: nothing pending for the action and at least one
            // second since the last render stop.
            if (renderInfo == null && (currentTime - renderStopMs) >= 	1000) {
                renderStartMs = System.currentTimeMillis()
                blankInfo?.action = action
                blankInfo?.renderStartTimeMs = renderStartMs
                blankInfo?.renderEndTimeMs = 0
                blankInfo?.renderLatencyMs = 0

                // 将延迟信息存储到映射中
                pendingInfos[action] = blankInfo!!
                // 在此处处理接收到的延迟信息，比如进行统计、分析等操作
                Log.e(
                    TAG,
                    " startRender " + pendingInfos
                )
            }
        }
    }


    private fun stopRender(action: String) {
        scope.launch {
            val nowTime = System.currentTimeMillis()
            // Returns before reading the map when under one second has passed since renderStartMs,
            // which also makes the same test on the next condition always true.
            if(nowTime-renderStartMs<1000) return@launch
            renderInfo = pendingInfos[action]

            if (renderInfo != null && (nowTime - renderStartMs) >= 	1000) {
                renderStopMs = System.currentTimeMillis()
                blankInfo?.renderEndTimeMs = renderStopMs
                // Example: start at 5000 and stop at 6120 gives 6120 - 5000 - 1000 = 120 ms.
                val latency = renderStopMs - renderStartMs - thresholdMs
                blankInfo?.renderLatencyMs = latency

                // 更新 pendingInfos 中的信息
                pendingInfos[action] = blankInfo!!
                // 在这里处理延迟信息，例如记录、分析等
                Log.e(
                    TAG,
                    " render latency " + latency + " stopKeyPress " + keyInfo + "   "
                )
                // As in stopDecode, the shared instance is sent without copying.
                latencyChannel.send(blankInfo!!)
                // 清除 renderInfo
                renderInfo = null
                // 从 pendingInfos 中移除已处理的信息
                pendingInfos.remove(action)
            }
        }
    }



    /**
     * Loops once per second while running is true, launching a consumer on each pass; the first
     * one that finds data stays collecting.
     */
    private fun startProcessing() {
        scope.launch {
            while (running) {
                handleLatencyInfo()  // 处理 latencyChannel 中的数据
                delay(1000)  // 每1秒处理一次
            }
        }
    }

}
