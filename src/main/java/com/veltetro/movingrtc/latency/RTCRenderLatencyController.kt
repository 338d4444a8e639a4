/*
 * Measures key, decode and render latencies by pairing start and stop calls under an action
 * string, and writes each finished record to one of three log files. Every start or stop call
 * launches a coroutine on MainScope, which reads and updates the shared activeInfos map, the last
 * start and end timestamps and defaultInfo. A stop call completes the record, sends it into a
 * bounded channel and removes it from the map. startProcessing must run for records to be
 * consumed. The init block needs TYMoving.getMovingConfig() and its mApplication to be non-null
 * when the object is first used.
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object RTCRenderLatencyController {

    /**
     * Key start and end times come from System.currentTimeMillis, but lastKeyEventEndMs comes from
     * SystemClock.elapsedRealtime, because it is subtracted from the eventTimeMs passed to
     * startKeyPress, which must use that same clock.
     */
    private var lastKeyStartTimeMs: Long = 0L
    private var lastKeyEndTimeMs: Long = 0L
    private var lastKeyEventEndMs: Long = 0L

    /**
     * The start functions compare against the last end time and the stop functions against the
     * last start time; both checks use thresholdMs.
     */
    private var lastDecodeStartTimeMs: Long = 0L
    private var lastDecodeEndTimeMs: Long = 0L

    private var lastRenderStartTimeMs: Long = 0L
    private var lastRenderEndTimeMs: Long = 0L

    /**
     * startProcessing sets this; its loop also leaves by break once a record arrives.
     */
    private var running = false

    private var dateFormat: SimpleDateFormat? = null

    /**
     * Counts consumed records of all three kinds together since the last summary, and goes back to
     * 0 after 20.
     */
    private var eventCount = 0;

    /**
     * Each holds whatever the matching start or stop call last read from activeInfos.
     */
    private var keyInfo: LatencyInfo? = null

    private var decodeInfo: LatencyInfo? = null

    private var renderInfo: LatencyInfo? = null

    // Current record: each start call copies it into a new one, and the stop call fills in and sends its own record
    private var defaultInfo: LatencyInfo? = LatencyInfo("", 0, 0, 0, 0, 0, 0, 0, 0, 0,0,0,0)

    /**
     * Created once in init; each file receives only its own kind of record.
     */
    private var keyLogFile: LogFileStorageUtil? = null

    private var decodeLogFile: LogFileStorageUtil? = null
    private var renderLogFile: LogFileStorageUtil? = null

    init {
        keyLogFile = LogFileStorageUtil("delayKey.txt", TYMoving.getMovingConfig()!!.mApplication!!.applicationContext)
        decodeLogFile = LogFileStorageUtil("delayDecode.txt", TYMoving.getMovingConfig()!!.mApplication!!.applicationContext)
        renderLogFile = LogFileStorageUtil("delayRender.txt", TYMoving.getMovingConfig()!!.mApplication!!.applicationContext)
    }

    private val tag = RTCRenderLatencyController::class.java.name

    /**
     * Creates the formatter on first use with the default locale, then formats the current
     * wall-clock time.
     */
    private fun formatTimestamp(): String? {
        if (dateFormat == null) {
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
        }
        return dateFormat?.format(Date())
    }

    /**
     * Start calls build a new record with copy and then reset only their own phase, so fields from
     * other phases carry over from the previous record.
     */
    data class LatencyInfo(
        var action: String,
        var keyStartTimeMs: Long, var keyEndTimeMs: Long, var keyLatencyMs: Long,
        var decodeStartTimeMs: Long, var decodeEndTimeMs: Long, var decodeLatencyMs: Long,
        var renderStartTimeMs: Long, var renderEndTimeMs: Long, var renderLatencyMs: Long,
        var keyEventTimeMs: Long, var keyEventEndTimeMs: Long, var keyEventLatencyMs: Long,
    )

    /**
     * Holds at most one open record per action; a start call does nothing while a record for its
     * action is open.
     */
    private val activeInfos = mutableMapOf<String, LatencyInfo>()

    /**
     * Capacity 50: send suspends the stopping coroutine while the channel is full, and the
     * consumer frees space.
     */
    private val latencyChannel = Channel<LatencyInfo>(50)

    /**
     * Latencies collected since the last summary, one list per kind.
     */
    private val keyLatencies = ArrayList<Long>(64)

    private val decodeLatencies = ArrayList<Long>(64)

    private val renderLatencies = ArrayList<Long>(64)

    private val keyFrameworkLatencies = ArrayList<Long>(64)

    /**
     * Debounce gap for the start and stop checks; it is also subtracted from decode and render
     * latencies.
     */
    private val thresholdMs = 1000

    /**
     * All start and stop coroutines run on the main dispatcher, so their reads and writes of the
     * shared fields run one after another.
     */
    private val scope = MainScope()

    val keyDownAction = "keyDown"

    val decodeAction = "decode"

    val renderAction = "render"


    /**
     * Returns at once; collection happens on Dispatchers.Default.
     */
    private suspend fun handleLatencyInfo() {
        scope.launch(Dispatchers.Default) {
            processLatencyInfo()
        }
    }

    /**
     * consumeAsFlow can be collected only once, and collect keeps suspending until the channel is
     * closed, so this single call handles every later record.
     */
    private suspend fun processLatencyInfo() {
        if (!latencyChannel.isEmpty) {
            latencyChannel.consumeAsFlow()
                .flowOn(Dispatchers.Default)
                .collect { latencyInfo ->
                    Log.e(tag, " consumer ${latencyInfo} ")
                    eventCount++
                    if (latencyInfo.action == keyDownAction) {
                        keyFrameworkLatencies.add(latencyInfo.keyEventLatencyMs)
                        keyLatencies.add(latencyInfo.keyLatencyMs)
                        keyLogFile?.write("time : ${formatTimestamp()} action : ${latencyInfo.action} keyStartTimeMs : ${latencyInfo.keyStartTimeMs} keyEndTimeMs : ${latencyInfo.keyEndTimeMs} keyLatencyMs : ${latencyInfo.keyLatencyMs} " +
                                " keyEventTimeMs : ${latencyInfo.keyEventTimeMs} keyEventEndTimeMs : ${latencyInfo.keyEventEndTimeMs}  keyEventLatencyMs : ${latencyInfo.keyEventLatencyMs} index:$eventCount \n")
                        // The branch's own list already holds the current value, so average is
                        // never taken on an empty list here.
                        if (eventCount >= 20) {
                            keyLogFile?.write("\n")
                            keyLogFile?.write(" keyFrameworkAverage : ${keyFrameworkLatencies.average()}  keyAverage : ${keyLatencies.average()}    \n")
                            keyLogFile?.write("\n")
                        }
                    }
                    if (latencyInfo.action == decodeAction) {
                        decodeLatencies.add(latencyInfo.decodeLatencyMs)
                        decodeLogFile?.write("time : ${formatTimestamp()} action : ${latencyInfo.action} decodeStartTimeMs : ${latencyInfo.decodeStartTimeMs} decodeEndTimeMs : ${latencyInfo.decodeEndTimeMs} decodeLatencyMs : ${latencyInfo.decodeLatencyMs} index:$eventCount \n")
                        if (eventCount >= 20) {
                            decodeLogFile?.write("\n")
                            decodeLogFile?.write(" decodeAverage : ${decodeLatencies.average()}    \n")
                            decodeLogFile?.write("\n")
                        }
                    }
                    if (latencyInfo.action == renderAction) {
                        renderLatencies.add(latencyInfo.renderLatencyMs)
                        renderLogFile?.write("time : ${formatTimestamp()} action : ${latencyInfo.action} renderStartTimeMs : ${latencyInfo.renderStartTimeMs} renderEndTimeMs : ${latencyInfo.renderEndTimeMs} renderLatencyMs : ${latencyInfo.renderLatencyMs} index:$eventCount \n")
                        if (eventCount >= 20) {
                            renderLogFile?.write("\n")
                            renderLogFile?.write(" renderAverage : ${renderLatencies.average()}    \n")
                            renderLogFile?.write("\n")
                        }
                    }
                    // Runs after whichever branch matched. If the 20th record is a decode, only
                    // the decode file gets a summary, and the key and render values gathered so
                    // far are dropped.
                    if (eventCount >= 20) {
                        eventCount = 0
                        keyFrameworkLatencies.clear()
                        keyLatencies.clear()
                        decodeLatencies.clear()
                        renderLatencies.clear()
                    }
                }

        }
    }

    /**
     * Opens a record only if none is open for the action and at least 1000 ms have passed since
     * the last decode ended. Example: last end 5000, call at 5600 gives dTime 600, so the call is
     * ignored.
     */
    fun startDecode(action: String) {
        scope.launch {
            decodeInfo = activeInfos[action]

            val dTime = System.currentTimeMillis() - lastDecodeEndTimeMs

            if (decodeInfo == null && dTime >= thresholdMs) {
                Log.e(tag, "startDecode  $decodeInfo")
                lastDecodeStartTimeMs = System.currentTimeMillis()
                // copy makes a new object, so the record already sent or stored earlier is not
                // changed by the resets below.
                defaultInfo = defaultInfo!!.copy(action = action)
                defaultInfo?.decodeStartTimeMs = lastDecodeStartTimeMs
                defaultInfo?.decodeEndTimeMs = 0L
                defaultInfo?.decodeLatencyMs = 0L
                activeInfos[action] = defaultInfo!!
                Log.e(tag, " startKeyPress $activeInfos")
            }
        }
    }

    /**
     * Same gate as startDecode, measured against lastKeyEndTimeMs; the caller's eventTimeMs is
     * stored for the framework latency.
     */
    fun startKeyPress(action: String, eventTimeMs: Long) {
        scope.launch {
            keyInfo = activeInfos[action]

            val dTime = System.currentTimeMillis() - lastKeyEndTimeMs

            if (keyInfo == null && dTime >= thresholdMs) {
                lastKeyStartTimeMs = System.currentTimeMillis()
                defaultInfo = defaultInfo!!.copy(action = action)
                defaultInfo?.keyStartTimeMs = lastKeyStartTimeMs
                defaultInfo?.keyEndTimeMs = 0L
                defaultInfo?.keyLatencyMs = 0L
                defaultInfo?.keyEventEndTimeMs = 0L
                defaultInfo?.keyEventTimeMs = eventTimeMs
                defaultInfo?.keyEventLatencyMs = 0L
                activeInfos[action] = defaultInfo!!
            }
        }
    }

    /**
     * Same gate as startDecode, measured against lastRenderEndTimeMs.
     */
    fun startRender(action: String) {
        scope.launch {
            renderInfo = activeInfos[action]

            val dTime = System.currentTimeMillis() - lastRenderEndTimeMs

            if (renderInfo == null && dTime >= thresholdMs) {
                lastRenderStartTimeMs = System.currentTimeMillis()
                defaultInfo = defaultInfo!!.copy(action = action)
                defaultInfo?.renderStartTimeMs = lastRenderStartTimeMs
                defaultInfo?.renderEndTimeMs = 0L
                defaultInfo?.renderLatencyMs = 0L
                activeInfos[action] = defaultInfo!!
                Log.e(tag, " startRender $activeInfos")
            }
        }

    }

    /**
     * Completes the record only after at least 1000 ms since the decode start; an earlier call
     * leaves it open. Example: start 10000, stop 11250 gives a latency of 1250 - 1000 = 250.
     */
    fun stopDecode(action: String) {
        scope.launch {
            val dTime = System.currentTimeMillis() - lastDecodeStartTimeMs
            decodeInfo = activeInfos[action]
            if (decodeInfo != null && dTime >= thresholdMs) {
                // defaultInfo now points at the stored record itself, so the next start call
                // copies from this finished record.
                defaultInfo = decodeInfo
                lastDecodeEndTimeMs = System.currentTimeMillis()
                defaultInfo?.decodeEndTimeMs = lastDecodeEndTimeMs
                val latency = (lastDecodeEndTimeMs - lastDecodeStartTimeMs) - thresholdMs
                defaultInfo?.decodeLatencyMs = latency
                activeInfos[action] = defaultInfo!!
                Log.e(tag, "latency $latency stopKeyPress $decodeInfo   ")
                // The map entry is removed only after send returns, so while the channel is full
                // the action stays open and its starts are ignored.
                latencyChannel.send(defaultInfo!!)
                decodeInfo = null
                activeInfos.remove(action)
            }
        }
    }

    /**
     * Has no time gate; the key latency is the full wall-clock span. Example: start 2000, stop
     * 2150 gives 150.
     */
    fun stopKeyPress(action: String) {
        scope.launch {
            keyInfo = activeInfos[action]
            if (keyInfo != null ) {
                defaultInfo = keyInfo
                lastKeyEndTimeMs = System.currentTimeMillis()
                lastKeyEventEndMs = SystemClock.elapsedRealtime()
                val latency =  (lastKeyEndTimeMs - lastKeyStartTimeMs)
                defaultInfo?.keyEventLatencyMs =  lastKeyEventEndMs - (defaultInfo?.keyEventTimeMs!!)

                defaultInfo?.keyEndTimeMs = lastKeyEndTimeMs
                defaultInfo?.keyEventEndTimeMs = lastKeyEventEndMs
                defaultInfo?.keyLatencyMs = latency

                activeInfos[action] = defaultInfo!!
                Log.e(tag, "stopKeyPress  latency $latency stopKeyPress $keyInfo   ")
                latencyChannel.send(defaultInfo!!)
                keyInfo = null
                activeInfos.remove(action)
            }
        }
    }

    /**
     * Returns early while less than 1000 ms have passed since the last render start, which leaves
     * the record open for a later stop.
     */
    fun stopRender(action: String) {
        scope.launch {
            val dTime = System.currentTimeMillis() - lastRenderStartTimeMs
            if (dTime < thresholdMs)  {
                return@launch
            }
            renderInfo = activeInfos[action]
            if (renderInfo != null && dTime >= thresholdMs) {
                defaultInfo = renderInfo
                lastRenderEndTimeMs = System.currentTimeMillis()
                defaultInfo?.renderEndTimeMs = lastRenderEndTimeMs
                // Example: start 4000, stop 5300 gives 300.
                val latency = (lastRenderEndTimeMs - lastRenderStartTimeMs) - thresholdMs
                defaultInfo?.renderLatencyMs = latency
                activeInfos[action] = defaultInfo!!
                Log.e(tag, " render latency $latency stopKeyPress $keyInfo   ")
                latencyChannel.send(defaultInfo!!)
                renderInfo = null
                activeInfos.remove(action)
            }
        }
    }

    /**
     * Polls once a second until the channel first holds a record, then hands off to the single
     * long-running collector and ends the loop.
     */
    fun startProcessing() {
        scope.launch {
            // The loop runs while running is true, checked once per second; once the channel
            // holds a record it launches a single collector on Dispatchers.Default.
            running = true
            while (running) {
                if (!latencyChannel.isEmpty) {
                    handleLatencyInfo()
                    break
                }
                delay(1000)
            }
        }
    }
}
