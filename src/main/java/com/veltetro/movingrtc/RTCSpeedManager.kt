/*
 * Runs a speed-test session across several datacenters as a singleton and keeps its progress
 * across restarts. A JSON datacenter list given to acceptData starts measurements through
 * RTCMeasurement. Each result comes back through onMeasured and is stored as a SpeedTurn, while a
 * single SpeedState row tracks phase, progress and timestamps. readStatus and readStatusNotifyAll
 * re-read that row, classify it with determineSpeedState, and report the phase to the
 * SpeedManagerListener, plus sorted results once a run is complete. initialize must come before
 * getInstance, and init must run before measuring so that the database and speedState are loaded;
 * database work and callbacks run in coroutines launched on a MainScope, so callers return before
 * they finish.
 */
package com.veltetro.movingrtc

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.veltetro.movingrtc.bean.GetDatacenterListBean
import com.veltetro.movingrtc.db.SpeedState
import com.veltetro.movingrtc.db.SpeedTurn
import com.veltetro.movingrtc.db.SpeedTurnDatabase
import com.veltetro.movingrtc.epic.glamorgan.rtc.RTCMeasurement
import com.veltetro.movingrtc.interfaces.speed.SpeedManagerListener
import com.veltetro.movingrtc.utils.LogUtil
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class RTCSpeedManager private constructor() : RTCMeasurement.Observer {

    private var tag: String = RTCSpeedManager::class.java.simpleName

    lateinit var context: Context

    /**
     * Copied into every SpeedState this manager writes; initialize overwrites it.
     */
    var baseTime = 1720855803L

    /**
     * Passed to RTCMeasurement as its timeoutMilliseconds argument.
     */
    var measureTimeout: Long = 5 // 测量超时时间

    var database: SpeedTurnDatabase? = null

    private var savedSpeedTurns: List<SpeedTurn>? = null
    /**
     * Only in memory: true from the start of parseSpeedTurns until the last result arrives or
     * forceExpirationData runs. While true, determineSpeedState reports ERROR_MEASURING_SPEED, so
     * a second run cannot start.
     */
    var measuring = false

    /**
     * Results received in the current run. parseSpeedTurns resets it to 0, and it is compared with
     * speedTurnDataList's size to detect completion.
     */
    var speedCount = 0;

    /**
     * Scratch object filled by beanToTurn; each call replaces it with a new SpeedTurn.
     */
    private var currentTurn: SpeedTurn? = null

    private var currentBean: GetDatacenterListBean? = null

    /**
     * Datacenters of the current run; its size is the expected result count written to
     * SpeedState.expectCount.
     */
    private var speedTurnDataList: List<GetDatacenterListBean>? = null

    /**
     * In-memory copy of the single persisted state row, refreshed from the database by readStatus
     * and readStatusNotifyAll. onMeasured and parseSpeedTurns dereference it with !!, so it must
     * be loaded first.
     */
    var speedState: SpeedState? = null

    /**
     * Coroutines here run on the main dispatcher and interleave only at suspension points.
     */
    private var scope: CoroutineScope = MainScope();

    private var measurement: RTCMeasurement? = null

    var listener: SpeedManagerListener? = null

    var currentSpeed: Speed = Speed.IDLE

    /**
     * Milliseconds, handed to InetAddress.isReachable in onMeasured.
     */
    var pingTimeout: Int = 30

    /**
     * Inserts a new row, used only when none exists yet; updateSpeedState is the call for an
     * existing row.
     */
    fun saveSpeedState(speedState: SpeedState) {
        scope.launch {
            database?.speedStateDao()?.insert(speedState)
        }
    }

    class Builder

    companion object {

        /**
         * The singleton keeps whatever Context initialize received for as long as it lives.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: RTCSpeedManager? = null

        /**
         * Creates the instance on the first call; later calls reuse it and overwrite all four
         * settings. It does not open the database, which init does.
         */
        fun initialize(
                context: Context,
                measureTimeout: Long,
                pingTimeout: Int,
                baseTime: Long,
        ): RTCSpeedManager {
            if (instance == null) {
                instance = RTCSpeedManager()
            }
            instance?.let {
                it.context = context
                it.measureTimeout = measureTimeout
                it.baseTime = baseTime
                it.pingTimeout = pingTimeout
            }
            return instance!!
        }

        fun getInstance(): RTCSpeedManager {
            if (instance == null) {
                throw IllegalStateException(
                        "SpeedManager is not initialized. Call initialize() before using the instance.")
            }
            return instance!!
        }
    }

    /**
     * Maps a persisted SpeedState.value back to its phase; an unknown number such as 9 falls back
     * to IDLE.
     */
    fun speedFromValue(value: Int): Speed {
        return Speed.entries.find { it.value == value } ?: Speed.IDLE
    }

    /**
     * Needs context from initialize, otherwise the lateinit access throws.
     */
    fun init() {
        database = SpeedTurnDatabase.getDatabase(context)
        loadSpeedData()
    }

    private fun loadSpeedData() {
        scope.launch {
            savedSpeedTurns = database?.speedTurnDao()?.getAll()
            speedState = database?.speedStateDao()?.getAll()
            LogUtil.logError(tag, "  speedState " + speedState)
            // First run with no stored row: a default IDLE row with expectCount -1 is created and
            // inserted.
            if (speedState == null) {
                speedState = SpeedState()
                speedState?.value = Speed.IDLE.value
                speedState?.expectCount = -1
                speedState?.baseTime = baseTime
                saveSpeedState(speedState!!)
            }
            readStatusNotifyAll()
        }
    }

    /**
     * Entry point for a new datacenter list. Whether it actually starts a run depends on the
     * stored phase, checked in readStatus.
     */
    fun acceptData(data: String) {
        scope.launch {
            readStatus(data)
        }
    }

    fun readData() {
        scope.launch {
            readStatus()
        }
    }

    /**
     * determineSpeedState only changes the value of the in-memory object; the branch chosen here
     * decides whether data starts a run. Data is ignored in every phase except IDLE,
     * DATA_EXPIRATION and INCOMPLETE_DATA.
     */
    fun readStatus(data: String = "") {
        scope.launch {
            speedState = database?.speedStateDao()?.getAll()
            speedState?.let {
                val s = determineSpeedState(it)
                var newIt = speedFromValue(s.value)
                LogUtil.logError(tag, "newIt  " + s)
                when (newIt) {
                    Speed.IDLE, Speed.DATA_EXPIRATION -> {
                        if (!TextUtils.isEmpty(data)) {
                            parseSpeedTurns(data!!)
                        } else {
                            listener?.onSpeedChanged(newIt)
                        }
                    }

                    Speed.INCOMPLETE_DATA -> {
                        //未完成的数据必须强制丢弃后 重新测试
                        forceExpirationData()
                        // forceExpirationData runs in its own coroutine; this pause lets it delete
                        // the old turns, reset the row and recreate measurement before
                        // parseSpeedTurns writes SPEED_IN.
                        delay(1000)
                        if (!TextUtils.isEmpty(data)) {
                            parseSpeedTurns(data!!)
                        } else {
                            listener?.onSpeedChanged(newIt)
                        }
                    }

                    Speed.SPEED_COMPLETED -> {
                        //测试完成发送通知给用户
                        listener?.onSpeedChanged(newIt)
                        loadTurnsAndNotify()
                    }

                    Speed.SPEED_IN -> {}

                    Speed.ERROR_MEASURING_SPEED -> {listener?.onSpeedChanged(newIt)}
                    Speed.ERROR_DATA_NOT_EXPIRED -> {listener?.onSpeedChanged(newIt)}
                }
            }
        }
    }

    /**
     * Does nothing while speedState has not yet been loaded into memory. Apart from the two phases
     * handed to readStatus, the stored value is reported as is, without determineSpeedState.
     */
    fun readStatusNotifyAll() {
        scope.launch {
            if (speedState != null) {
                speedState = database?.speedStateDao()?.getAll()
                LogUtil.logError(
                        tag, " speedState ----  " + (speedState) + "  ")
                if (speedState == null) {
                    speedState = SpeedState()
                    speedState?.value = Speed.IDLE.value
                    speedState?.expectCount = -1
                    speedState?.baseTime = baseTime
                    updateSpeedState(speedState!!)
                }
                var speedFromValue = speedFromValue(speedState?.value ?: 0)
                // An interrupted run is not reported here; readStatus discards it and notifies
                // instead. A completed one goes there too, which also hands on its results.
                if (speedFromValue == Speed.INCOMPLETE_DATA || speedFromValue == Speed.SPEED_COMPLETED) {
                    LogUtil.logError(tag, " 再次查询一次 不通知用户  ")
                    readStatus()
                } else {
                    listener?.onSpeedChanged(speedFromValue)
                }
            }
        }
    }

    fun updateSpeedState(speedState: SpeedState) {
        scope.launch {
            database?.speedStateDao()?.update(speedState)
        }
    }

    @Synchronized
    override fun onMeasured(dataChannel: GetDatacenterListBean) {
        scope.launch {
            var currentTimeMillis = System.currentTimeMillis()
            LogUtil.logError(tag, "speedCount " + speedCount + " dataChannel " + dataChannel + "  ")
            dataChannel.dataCreationTime = currentTimeMillis
            // Every result carries the total size of the run, not its own position.
            dataChannel.expectCount = speedTurnDataList?.size ?: 0
            val turn = beanToTurn(dataChannel)
            // Only a literal dotted IPv4 address in the url is matched; a url with only a hostname
            // skips the ping and keeps its measured latency.
            val ipv4Regex = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b".toRegex()
            val ipMatchResult = ipv4Regex.find(turn.url ?: "", 0)
            ipMatchResult?.let {
                val startTime = System.currentTimeMillis()
                var ip = ipMatchResult.value
                try {
                    var address = InetAddress.getByName(ip)
                    var checkTime = System.currentTimeMillis()
                    var reachable = address.isReachable(pingTimeout)
                    if (reachable) {
                        var endTime = System.currentTimeMillis()
                        var timeTaken = endTime - checkTime

                        LogUtil.logError( tag,  "Time taken to resolve IP ${ip} timeTaken " + timeTaken + " latency :  " + turn.latency + " ")
                        // The reported latency is replaced when it exceeds twice the ping time.
                        // For example, with a 40 ms ping, a latency of 100 becomes 60 (40 × 1.5),
                        // while 70 is kept because it is not above 80.
                        if (turn.latency> timeTaken *2) {
                            var latenty = timeTaken *1.5
                            turn.latency = latenty.toInt()
                        }

                    }
                } catch (e: Exception) {
                    // A failed lookup or ping leaves the latency unchanged; the turn is still
                    // stored.
                    e.printStackTrace()
                }
            }
            LogUtil.logError(tag, "  开始存储 ${turn} ")
            database?.speedTurnDao()?.insert(turn)
            speedCount += 1
            // Every result first marks the run INCOMPLETE_DATA, so a run cut off midway is seen as
            // incomplete after a restart.
            currentSpeed = Speed.INCOMPLETE_DATA
            speedState?.value = currentSpeed.value
            speedState?.speedCount = speedCount
            speedState?.baseTime = baseTime
            speedState?.expectCount = speedTurnDataList?.size ?: 0
            speedState?.timestamp = currentTimeMillis
            updateSpeedState(speedState!!)

            // With a list of 5, the fifth result lands here. measuring is cleared before
            // readStatusNotifyAll, so that determineSpeedState does not report
            // ERROR_MEASURING_SPEED.
            if (speedTurnDataList?.size == speedCount) {
                // speed complete
                measuring = false
                LogUtil.logError(tag, " speed complete ")
                currentSpeed = Speed.SPEED_COMPLETED
                // update complete speed info to database
                speedState?.value = currentSpeed.value
                speedState?.baseTime = baseTime
                speedState?.speedCount = speedCount
                speedState?.expectCount = speedTurnDataList?.size ?: 0
                speedState?.timestamp = currentTimeMillis
                LogUtil.logError(tag, "   测试完成 ${speedState}")
                updateSpeedState(speedState!!)
                readStatusNotifyAll()
            }
        }
    }

    private fun resetCurrentTurn() {
        currentTurn?.id = 0
        currentTurn?.url = null
        currentTurn?.agentUrl = null
        currentTurn?.username = null
        currentTurn?.password = null
        currentTurn?.datacenterId = null
        currentTurn?.provider = null
        currentTurn?.datacenterDisplayName = null
        // -1 is the marker that loadTurnsAndNotify uses to send a turn to onSpeedList instead of
        // onSpeedResults.
        currentTurn?.speedTestCost = -1
    }

    private fun turnToBean(turn: SpeedTurn): GetDatacenterListBean {
        val bean = GetDatacenterListBean()
        currentBean = bean
        bean.close(bean)
        currentBean?.id = turn.id.toInt()
        currentBean?.url = turn.url
        currentBean?.agentUrl = turn.agentUrl
        currentBean?.username = turn.username
        currentBean?.password = turn.password
        currentBean?.datacenterId = turn.datacenterId
        currentBean?.provider = turn.provider
        currentBean?.datacenterDisplayName = turn.datacenterDisplayName
        currentBean?.speedTestCost = turn.speedTestCost
        currentBean?.latency = turn.latency
        currentBean?.loss = turn.loss
        currentBean?.connectionCost = turn.connectionCost
        return currentBean!!
    }

    private fun beanToTurn(bean: GetDatacenterListBean): SpeedTurn {
        currentTurn = SpeedTurn()
        resetCurrentTurn()
        // A missing bean id is stored as 0.
        currentTurn?.id = bean.id?.toLong() ?: 0
        currentTurn?.url = bean.url
        currentTurn?.agentUrl = bean.agentUrl
        currentTurn?.username = bean.username
        currentTurn?.password = bean.password
        currentTurn?.datacenterId = bean.datacenterId
        currentTurn?.provider = bean.provider
        currentTurn?.datacenterDisplayName = bean.datacenterDisplayName
        currentTurn?.speedTestCost = bean.speedTestCost
        currentTurn?.latency = bean.latency
        currentTurn?.loss = bean.loss
        currentTurn?.connectionCost = bean.connectionCost
        return currentTurn!!
    }

    @Synchronized
    private fun loadTurnsAndNotify() {
        try {
            val savedSpeedTurns = database?.speedTurnDao()?.getAll()
            val speedlist = savedSpeedTurns!!.map { turnToBean(it) }
            // Turns with a speed-test cost are sorted by ascending latency for onSpeedResults,
            // while the -1 turns go unsorted to onSpeedList.
            var s1 = speedlist.filter { it.speedTestCost != -1L }
            var toMutableList1 = s1.toMutableList()
            var s2 = speedlist.filter { it.speedTestCost == -1L }
            var toMutableList2 = s2.toMutableList()

            if (toMutableList1.size >1) {
                toMutableList1.sortBy {
                    it.latency
                }
            }
            listener?.onSpeedResults(toMutableList1)
            listener?.onSpeedList(toMutableList2)
        } catch (e: Exception) {
        }
    }

    /**
     * Whole days, rounded down: 47 hours gives 1. A timestamp of 0 counts from the Unix epoch.
     */
    private fun daysSince(start: Long): Long {
        val elapsedTime = System.currentTimeMillis() - start
        return TimeUnit.MILLISECONDS.toDays(elapsedTime)
    }

    /**
     * The checks run in order and change the value of the passed object in place. A fresh row
     * (value 0, speedCount 0) is returned unchanged, and so is a row reset by forceExpirationData,
     * which is why it reads as IDLE.
     */
    private fun determineSpeedState(speedState: SpeedState): SpeedState {
        // SpeedState 初始状态、测试未完成、已完成、数据未过期
        if (speedState.value == 0 && speedState.speedCount == 0) {
            return speedState
        }
        LogUtil.logError(tag, " determineIfTheSpeedIsBeingMeasured " + measuring + " ")
        if (measuring) {
            var value = speedState
            value.value = Speed.ERROR_MEASURING_SPEED.value
            return value
        }
        LogUtil.logError(
                tag,
                " speedCount " + speedCount + "  speedTurnDataList?.size " + speedTurnDataList?.size
                        .toString()
        )
        if (speedCount == 0) {
            // prepare measuring
        } else if (speedTurnDataList?.size != 0 && speedTurnDataList?.size != speedCount) {
            //trouble
            var value = speedState
            value.value = Speed.ERROR_MEASURING_SPEED.value
            return value
        }

        if (speedState.speedCount != speedState.expectCount) {
            //measuring
            var value = speedState
            value.value = Speed.INCOMPLETE_DATA.value
            return value
        }

        // expireDays of -1 means the data never expires, and the stored value is returned
        // unchanged. Otherwise, for example, expireDays 7 with a timestamp 8 days old gives
        // DATA_EXPIRATION.
        if (speedState.expireDays != -1L) {
            val timestamp = speedState.timestamp
            val time = daysSince(timestamp ?: 0)
            LogUtil.logError(tag, "  过期时间 " + speedState.expireDays + "  time " + time + " ")
            if (time >= speedState.expireDays!!) {
                var value = speedState
                value.value = Speed.DATA_EXPIRATION.value
                return value
            }
            var value = speedState
            value.value = Speed.SPEED_COMPLETED.value
            return value
        }
        return speedState
    }

    /**
     * Invalid JSON is swallowed without any notification. An empty or null list returns before any
     * state changes.
     */
    private fun parseSpeedTurns(json: String) {
        try {
            // Reset before parsing so that completion counts only this run's results.
            speedCount = 0
            speedTurnDataList = GetDatacenterListBean.parseDcList(JSONObject(json))
            LogUtil.logError(
                    tag, "speedTurnDataList size = " + speedTurnDataList?.size.toString()
            )
            if (speedTurnDataList == null || speedTurnDataList?.isEmpty() == true) {
                return
            }
            measuring = true
            currentSpeed = Speed.SPEED_IN
            // start measuring
            speedState?.value = currentSpeed.value
            speedState?.expectCount = speedTurnDataList?.size ?: 0
            updateSpeedState(speedState!!)
            if (speedState != null) {
                LogUtil.logError(tag, " speedState" + speedState + "  ")
                val speedFromValue = speedFromValue(speedState!!.value)
                listener?.onSpeedChanged(speedFromValue)
            }
            // measurement is created here when forceExpirationData has not created it yet.
            if (measurement == null) {
                measurement = RTCMeasurement(context = context, timeoutMilliseconds = measureTimeout)
                measurement?.setObserver(this@RTCSpeedManager)
            }
            measurement?.startSpeedTests(
                    dataCenterList = speedTurnDataList!!
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Discards all stored turns and resets the row to IDLE with every counter and the timestamp at
     * 0. It replaces measurement with a new instance observed by this manager, then reports the
     * resulting phase.
     */
    fun forceExpirationData() {
        scope.launch {
            database?.speedTurnDao()?.deleteAll()
            //读取一次
            database?.speedTurnDao()?.getAll()
            currentSpeed = Speed.IDLE
            if (speedState == null) {
                LogUtil.logError(tag, "speedState is null")
                speedState = SpeedState()
            }
            speedState?.value = currentSpeed.value
            speedState?.baseTime = baseTime
            speedState?.expectCount = 0
            speedState?.timestamp = 0
            speedState?.speedCount = 0
            measuring = false
            updateSpeedState(speedState!!)
            updateSpeedState(speedState!!)
            measurement?.close()
            measurement = null
            measurement = RTCMeasurement(context = context, timeoutMilliseconds = measureTimeout)
            measurement?.setObserver(this@RTCSpeedManager)
            readStatusNotifyAll()
        }
    }

    /**
     * These numbers are what SpeedState.value persists, so changing one misreads rows that are
     * already stored.
     */
    enum class Speed(public val value: Int) {
        IDLE(0),
        SPEED_IN(1),

        INCOMPLETE_DATA(2),
        SPEED_COMPLETED(3),
        DATA_EXPIRATION(4),
        ERROR_DATA_NOT_EXPIRED(5),
        ERROR_MEASURING_SPEED(6),
    }

}
