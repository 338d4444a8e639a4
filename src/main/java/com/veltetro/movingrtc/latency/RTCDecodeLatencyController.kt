/*
 * Measures key press, decode and render latency by pairing start and stop calls, and logs each
 * result plus periodic averages to three files. Each start method writes its start time into the
 * single shared LatencyInfo and registers it in latencyMap under the action name. The matching
 * stop method computes the latency, sends a copy through a bounded channel and removes the map
 * entry. Start and stop work runs in coroutines on MainScope, while a collector on Dispatchers.IO
 * drains the channel, appends one line per record and, every 20 records of any kind, writes
 * averages and clears the lists. running must be true before startProcessing, or the polling loop
 * never starts the collector.
 */
package com.veltetro.movingrtc.latency

import android.os.SystemClock
import android.util.Log
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.utils.LogFileStorageUtil
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

object RTCDecodeLatencyController {

    /**
     * Creates the formatter lazily on first call; its pattern yields date, time and milliseconds.
     */
    fun formatTimestamp(): String? {
        if(null == timeFormat){
            timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
        }
        return timeFormat?.format(Date())
    }

    private var timeFormat: SimpleDateFormat? = null
    /**
     * Counts records of every action since the last summary; reaching 20 triggers averages and a
     * reset.
     */
    private var eventCount = 0
    /**
     * These marks come from System.currentTimeMillis, except keyEventEndMs, which comes from
     * SystemClock.elapsedRealtime.
     */
    private var keyStartMs : Long  = 0
    private var keyEndMs : Long  = 0
    private var keyEventEndMs : Long  = 0
    private var decodeStartMs : Long  = 0
    private var decodeEndMs : Long  = 0
    private var renderStartMs : Long  = 0
    private var renderEndMs : Long  = 0
    private val tag = RTCDecodeLatencyController::class.java.name
    data class LatencyInfo(var action: String, var keyStartTimeMs: Long, var keyEndTimeMs: Long, var keyLatencyMs: Long,
                           var decodeStartTimeMs: Long ,var decodeEndTimeMs: Long,var decodeLatencyMs: Long,
                           var renderStartTimeMs: Long, var renderEndTimeMs: Long, var renderLatencyMs: Long,
                           var keyEventTimeMs : Long,var keyEventEndTimeMs : Long , var keyEventLatencyMs :Long)
    /**
     * Holds at most 50 unread records; once full, a stop method's coroutine suspends at send until
     * the collector reads.
     */
    private val latencyChannel = Channel<LatencyInfo>(capacity = 50)
    /**
     * An entry marks an action whose start is recorded but not yet stopped; while it exists,
     * further start calls for that action are ignored.
     */
    private val latencyMap = mutableMapOf<String, LatencyInfo>()
    private val keyLatencies = mutableListOf<Long>()
    private val decodeLatencies = mutableListOf<Long>()
    private val renderLatencies = mutableListOf<Long>()
    private val keyEventLatencies = mutableListOf<Long>()
    /**
     * Minimum gap in ms between a stop and the next start of the same kind, and for decode and
     * render also the minimum start-to-stop time, which is subtracted from their latency.
     */
    private val minIntervalMs = 1000
    private val scope = MainScope()

    private var latencyJob: Job? = null

    suspend fun launchLatencyHandling() {
        // Keeps a single collector: while the previous job is active, later polls do nothing.
        if (latencyJob?.isActive == true) return
        // eventCount and the latency lists are changed only inside this IO coroutine.
        latencyJob = scope.launch(Dispatchers.IO) {
            processLatencyInfo()
        }
    }



    private suspend fun processLatencyInfo() {
        // If the channel is empty at this moment the method returns and the job ends, so
        // startProcessing's once-per-second poll retries until records arrive. Once collecting,
        // collect suspends while the channel stays open, keeping the job active.
        if(!latencyChannel.isEmpty){
            val latencyFlow = latencyChannel.receiveAsFlow().flowOn(Dispatchers.IO)
            latencyFlow.collect { consumer ->
                Log.e(tag, " consumer ${consumer} " )
                // Counted before the action checks, so a record whose action matches none of the
                // three names still advances the count without being logged.
                eventCount++
                if(consumer.action == keyDownAction){
                    keyEventLatencies.add(consumer.keyEventLatencyMs)
                    keyLatencies.add(consumer.keyLatencyMs)
                    keyLogger?.write("time : ${formatTimestamp()} action : ${consumer.action} keyStartTimeMs : ${consumer.keyStartTimeMs} keyEndTimeMs : ${consumer.keyEndTimeMs} keyLatencyMs : ${consumer.keyLatencyMs}  keyEventTimeMs : ${consumer.keyEventTimeMs} keyEventEndTimeMs : ${consumer.keyEventEndTimeMs}  keyEventLatencyMs : ${consumer.keyEventLatencyMs} index:${eventCount} \n")
                    // The summary goes only into the log of whichever kind the 20th record is,
                    // averaging that kind's values. Example: 12 key records then 8 decode records
                    // write a decode average over 8 values and no key average.
                    if(eventCount >= 20){
                        keyLogger?.write("\n")
                        keyLogger?.write(" keyFrameworkAverage : ${keyEventLatencies.average()}  keyAverage : ${keyLatencies.average()}    \n")
                        keyLogger?.write("\n")
                    }
                }


                if(consumer.action == decodeAction)   {
                    decodeLatencies.add(consumer.decodeLatencyMs)
                    decodeLogger?.write("time : ${formatTimestamp()} action : ${consumer.action} decodeStartTimeMs : ${consumer.decodeStartTimeMs} decodeEndTimeMs : ${consumer.decodeEndTimeMs} decodeLatencyMs : ${consumer.decodeLatencyMs} index:${eventCount} \n")
                    if(eventCount >= 20){
                        decodeLogger?.write("\n")
                        decodeLogger?.write(" decodeAverage : ${decodeLatencies.average()}    \n")
                        decodeLogger?.write("\n")
                    }
                }


                if(consumer.action == renderAction)   {
                    renderLatencies.add(consumer.renderLatencyMs)
                    renderLogger?.write("time : ${formatTimestamp()} action : ${consumer.action} renderStartTimeMs : ${consumer.renderStartTimeMs} renderEndTimeMs : ${consumer.renderEndTimeMs} renderLatencyMs : ${consumer.renderLatencyMs} index:${eventCount} \n")
                    if(eventCount >= 20){
                        renderLogger?.write("\n")
                        renderLogger?.write(" renderAverage : ${renderLatencies.average()}    \n")
                        renderLogger?.write("\n")
                    }
                }


                // Clears all four lists together, so values of kinds not summarised this round are
                // dropped.
                if(eventCount >= 20){
                    eventCount = 0
                    keyEventLatencies.clear()
                    keyLatencies.clear()
                    decodeLatencies.clear()
                    renderLatencies.clear()
                }
            }
        }
    }



    /**
     * Setting this false stops further polls but not a job that is already collecting.
     */
    var running  = false

    fun startProcessing() {
        scope.launch {
            while (running){
                launchLatencyHandling()
                delay(1000)
            }
        }
    }

    val keyDownAction = "keyDown"

    private var keyPressInfo :LatencyInfo?  = null
    fun startKeyPress(action: String,eventTimeMs : Long) {
        scope.launch {
            // keyPressInfo serves as the pending-press check.
            keyPressInfo = latencyMap[action]
            val time = System.currentTimeMillis()


            // Skips the call if a press is pending or under 1000 ms has passed since the last
            // completed press; keyEndMs starts at 0, so the first press passes. Example: last stop
            // at 5000, a start at 5600 is skipped.
            if(keyPressInfo == null && (time - keyEndMs) >= minIntervalMs){
                keyStartMs = System.currentTimeMillis()
                sharedInfo?.action = action
                sharedInfo?.keyStartTimeMs = keyStartMs
                sharedInfo?.keyEndTimeMs = 0
                sharedInfo?.keyLatencyMs = 0
                sharedInfo?.keyEventEndTimeMs = 0
                // eventTimeMs must be on the SystemClock.elapsedRealtime clock, because
                // stopKeyPress subtracts it from that clock.
                sharedInfo?.keyEventTimeMs = eventTimeMs
                sharedInfo?.keyEventLatencyMs = 0
                // Registers the shared object itself, which the decode and render methods also
                // mutate.
                latencyMap[action] = sharedInfo!!
            }
        }

    }

    fun stopKeyPress(action: String) {
        scope.launch {
            keyPressInfo = latencyMap[action]
            // A stop without a pending start does nothing.
            if (keyPressInfo != null) {
                keyEndMs = System.currentTimeMillis()
                keyEventEndMs = SystemClock.elapsedRealtime()

                // Measured from keyStartMs, when the start coroutine ran, not from eventTimeMs.
                val latency = keyEndMs - keyStartMs
                sharedInfo?.keyEventLatencyMs = (keyEventEndMs - sharedInfo?.keyEventTimeMs!!)
                sharedInfo?.keyEndTimeMs = keyEndMs
                sharedInfo?.keyEventEndTimeMs = keyEventEndMs
                sharedInfo?.keyLatencyMs = latency
                latencyMap[action] = sharedInfo!!
                Log.e(tag, "stopKeyPress  latency ${latency} stopKeyPress ${keyPressInfo}"  + "   ")
                // The copy fixes the values at send time so later changes to sharedInfo by other
                // measurements do not alter the queued record; its action comes from this call,
                // and the collector logs it as a key record only if it equals keyDownAction.
                latencyChannel.send(sharedInfo!!.copy(action = action))
                keyPressInfo = null
                // Removing the entry lets the next start through once the 1000 ms gap has passed.
                latencyMap.remove(action)
            }
        }
    }


    val decodeAction = "decode"
    private var decodeInfo :LatencyInfo?  = null
    fun startDecode(action: String) {
        scope.launch {
            decodeInfo = latencyMap[action]
            val time = System.currentTimeMillis()

            // Same gate as key presses: skipped while pending or within 1000 ms of the last decode
            // end.
            if(decodeInfo == null && (time - decodeEndMs) >= minIntervalMs){
                Log.e(tag, "startDecode  " +decodeInfo )
                decodeStartMs = System.currentTimeMillis()
                sharedInfo?.action = action
                sharedInfo?.decodeStartTimeMs = decodeStartMs
                sharedInfo?.decodeEndTimeMs = 0
                sharedInfo?.decodeLatencyMs = 0
                latencyMap[action] = sharedInfo!!
                Log.e(tag, " startKeyPress " + latencyMap )


            }
        }
    }

    fun stopDecode(action: String) {
        scope.launch {

            val time = System.currentTimeMillis()

            decodeInfo = latencyMap[action]
            // A stop under 1000 ms after the start is ignored and leaves the map entry in place,
            // so startDecode keeps skipping until a later stop succeeds.
            if (decodeInfo != null && (time - decodeStartMs) >= minIntervalMs) {
                decodeEndMs = System.currentTimeMillis()
                sharedInfo?.decodeEndTimeMs = decodeEndMs
                // Reports only the time beyond the 1000 ms minimum. Example: start at 10000, stop
                // at 11200 gives 200.
                val latency = (decodeEndMs - decodeStartMs) - minIntervalMs
                sharedInfo?.decodeLatencyMs = latency
                latencyMap[action] = sharedInfo!!
                Log.e(tag, "latency ${latency} stopKeyPress ${decodeInfo}"  + "   ")
                latencyChannel.send(sharedInfo!!.copy(action = action))
                decodeInfo = null
                latencyMap.remove(action)
            }
        }
    }

    val renderAction = "render"
    private var renderInfo :LatencyInfo?  = null
    fun startRender(action: String) {
        scope.launch {
            renderInfo = latencyMap[action]
            val time = System.currentTimeMillis()

            if(renderInfo == null && (time - renderEndMs) >= minIntervalMs){
                renderStartMs = System.currentTimeMillis()
                sharedInfo?.action = action
                sharedInfo?.renderStartTimeMs = renderStartMs
                sharedInfo?.renderEndTimeMs = 0
                sharedInfo?.renderLatencyMs = 0
                latencyMap[action] = sharedInfo!!
                Log.e(tag, " startRender " + latencyMap )
            }
        }

    }

    fun stopRender(action: String) {
        scope.launch {

            val time = System.currentTimeMillis()

            // Returns before reading the map when under 1000 ms have passed since renderStartMs;
            // the pending entry stays, as in stopDecode.
            if((time - renderStartMs) < minIntervalMs){
                return@launch
            }

            renderInfo = latencyMap[action]
            if (renderInfo != null && (time - renderStartMs) >= minIntervalMs) {
                renderEndMs = System.currentTimeMillis()
                sharedInfo?.renderEndTimeMs = renderEndMs
                // Example: start at 20000, stop at 21350 gives 350.
                val latency = (renderEndMs - renderStartMs) - minIntervalMs
                sharedInfo?.renderLatencyMs = latency
                latencyMap[action] = sharedInfo!!
                Log.e(tag, " render latency ${latency} stopKeyPress ${keyPressInfo}"  + "   ")
                latencyChannel.send(sharedInfo!!.copy(action = action))
                renderInfo = null
                latencyMap.remove(action)
            }
        }
    }

    /**
     * Each logger writes its own file: delayKey.txt, delayDecode.txt and delayRender.txt.
     */
    private var keyLogger: LogFileStorageUtil?
    private var decodeLogger: LogFileStorageUtil?
    private var renderLogger: LogFileStorageUtil?
    init {
        // Runs on first access of the object; the !! operators throw NullPointerException unless
        // TYMoving's config and its application are already set.
        keyLogger = LogFileStorageUtil("delayKey.txt",
            TYMoving.getMovingConfig()!!.mApplication!!.applicationContext
        )
        decodeLogger = LogFileStorageUtil("delayDecode.txt",
            TYMoving.getMovingConfig()!!.mApplication!!.applicationContext
        )
        renderLogger = LogFileStorageUtil("delayRender.txt",
            TYMoving.getMovingConfig()!!.mApplication!!.applicationContext
        )
    }

    // One instance is reused for every measurement; a copy of it is sent through the channel
    private var sharedInfo:  LatencyInfo? = LatencyInfo("",0,0,0,0,0,0,0,0,0,0,0,0)

}
