/*
 * Turns RTC statistics snapshots into rows in a Room database and posts the stored rows to the
 * server after a countdown. setStateData saves the session fields under a lock and starts the
 * countdown if it is idle. It then passes the snapshot to storingData, which builds and inserts
 * the row on a background coroutine. When the countdown finishes, or when forceSubmissionOfData is
 * called, every row is read, turned into a JSON request and posted by uploadJson, and rows are
 * deleted only from its success callback. Inside this class, database is assigned only in
 * storingData, so the upload paths find nothing until a first snapshot has been stored.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import android.annotation.SuppressLint
import android.content.Context
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.bean.RtcStateBean
import com.veltetro.movingrtc.db.RtcState
import com.veltetro.movingrtc.db.RtcStateDatabase
import com.veltetro.movingrtc.okhttp.NetworkManager
import com.veltetro.movingrtc.utils.LogFileStorageUtil
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.customCountDownTime.CountDownTimerSupport
import com.veltetro.movingrtc.utils.customCountDownTime.OnCountDownTimerListener
import com.veltetro.movingrtc.view.ITYSurfaceView
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.webrtc.EglRenderer
import org.webrtc.Logging

// 将 rtc 状态数据存入数据库，并定时上报到服务器
class RtcDataStorageData(val mContext: Context) {

    private var rtcStateBean:RtcStateBean?= null
    private var countDownTimer: CountDownTimerSupport? = null // 定时器
    // Room 数据库
    var database: RtcStateDatabase? = null

    // 游戏id
    private var gameId:String? = null
    // 客户端类型
    private var clientType:Int? = null
    // sessionId
    private var sessionId:String? = null
    // 渲染视图相关的变量
    private var surfaceView: ITYSurfaceView? = null
    private var frameListener: EglRenderer.FrameListener? = null
    private var renderScale: Float? = null

    private var dateFormat: SimpleDateFormat? = null

    // roomType 房间的类型
    var roomType = 0

    private val TAG = this.javaClass.name

    // 创建一个协程作用域
    private val scope = CoroutineScope(Dispatchers.Default)

    // 延迟执行的时间
    private val delayMs: Long = 1000

    // 间隔时间
    private var intervalMs: Long = 60000

    // 上传次数
    var uploadCount = 1

    // 同步锁
    private val lock = Any()

    //userId 用户ID
    var userId:String = ""

    // 日志文件存储
    private var logStorage: LogFileStorageUtil? = LogFileStorageUtil("TYRTCSTATE.txt",mContext)

    // rtc数据上报
    private var reportController:ReportDataController? = ReportDataController()

    /**
     * 日志文件存储
     */
    fun logToFile(info: String, level: Logging.Severity, file: String) {
       // Each entry is one line holding the time, the message, the severity and the source file;
       // nothing is written after release sets logStorage to null.
       logStorage?.write("time : " + currentTimeString() + " info : " + info + " level : " + level + " file : " + file + "  \n")
    }

    // 对数据库进行的操作,设置用户信息 第一步
    fun setStateData(
        rtcState: RtcStateBean,
        gameId:String,
        clientType:Int,
        sessionId:String,
        roomType:Int,
        userId: String
    ) {
        // The lock makes these field writes and the timer check atomic with respect to
        // forceSubmissionOfData. The coroutine in storingData reads the fields only when it runs,
        // so it sees the values from the latest call.
        synchronized(lock) {
            this.gameId = gameId
            this.clientType = clientType
            this.sessionId = sessionId
            this.roomType = roomType
            this.userId = userId

            // The timer is started only when idle, so a countdown already running is not restarted
            // by every snapshot.
            if (isTimerIdle()) {
                startTime()
            }
            rtcStateBean = rtcState
            storingData(rtcState)
        }
    }

    // 将rtc数据保存 第二步
    fun storingData(rtcStateBean: RtcStateBean) {
        // Room work runs on Dispatchers.Default rather than the caller's thread, because Room
        // rejects queries on the main thread by default.
        scope.launch {
            database = RtcStateDatabase.getInstance(mContext)
            val state = RtcState()
            // An exception while filling the row is swallowed, and the partly filled row is still
            // inserted below.
            try {
                state.apply {
                    qpSum = rtcStateBean.qpSum
                    bytesReceived = rtcStateBean.bytesReceived?.toInt()
                    framesDecoded = rtcStateBean.framesDecoded
                    freezeCount = 0
                    packetsLost = try {
                        // A value containing a comma, such as "0,00", becomes 0.0, and an
                        // unparsable string also becomes 0.0 through the catch. A null value stays
                        // null.
                        if (rtcStateBean.packetsLost.equals("0,00") || rtcStateBean.packetsLost?.contains(",") == true) 0.0 else rtcStateBean.packetsLost?.toDouble()
                    } catch (e: Exception) {
                        0.0
                    }
                    googRtt = rtcStateBean.googRtt
                    packetsLossRate = 0.0
                    timeMillis = nowMillis.toString()
                    sendBytesReceived = rtcStateBean.sendBytesReceived?.toInt()
                    remark = ""
                    this.gameId = this@RtcDataStorageData.gameId
                    this.sessionId = this@RtcDataStorageData.sessionId
                    // This throws if setStateData has not supplied a clientType; the catch above
                    // then leaves the later fields at their defaults.
                    clientType = this@RtcDataStorageData.clientType!!
                    extra1 = ""
                    extra2 = ""
                    createTime = currentTimeString()
                    // The key joins the session id with the row's own timestamp field.
                    sessionKey = this@RtcDataStorageData.sessionId + state.timestamp
                    googMaxDecodeMs = rtcStateBean.googMaxDecodeMs
                    googJitterBufferMs = rtcStateBean.googJitterBufferMs
                    googNacksSent = rtcStateBean.googNacksSent
                    googRenderDelayMs = rtcStateBean.googRenderDelayMs
                    googTargetDelayMs = rtcStateBean.googTargetDelayMs
                    googDecodeMs = rtcStateBean.googDecodeMs
                    droppedFrames = 0
                    framesCorrupted = 0
                    roomType = this@RtcDataStorageData.roomType
                    userId = this@RtcDataStorageData.userId
                    cpuPercent = rtcStateBean.cpuPercent
                    temperature = rtcStateBean.temperature
                }
            }catch (e:Exception){

            }
            var rtcQuery = database?.rtcStateDao()?.count()
            var size = rtcQuery ?: 0
            // This caps the table. For example, with 300 stored rows the table is emptied, and
            // this snapshot becomes the only row.
            if (size >= 300) {
                database?.rtcStateDao()?.deleteAll()
                LogUtil.logError(TAG, "清理脏数据 -- size $size-")
                rtcQuery = database?.rtcStateDao()?.count()
                LogUtil.logError(TAG, "清理结果 - rtcQuery $rtcQuery--")
            }
            database?.rtcStateDao()?.insert(state)
        }

    }

    // 删除对应的数据
    fun removeStates(data: List<RtcState>) {
        // Rows are deleted one at a time, and the table is read back only for the log. This can
        // run on the OkHttp callback thread when called from an upload.
        for (state in data) {
            database?.rtcStateDao()?.delete(state)
        }
        val all = database?.rtcStateDao()?.getAll()
        LogUtil.logError(TAG, "再次查询 $all")
    }

    fun forceSubmissionOfData() {
        synchronized(lock) {
            // The lock covers only launching the coroutine; the database work and the upload run
            // after the lock is released.
            scope.launch(Dispatchers.Default) {
                var all = database?.rtcStateDao()?.getAll()
                LogUtil.logError(TAG, "退出前有多少数据 ${all?.size}")
                // More than 300 rows are discarded without uploading. Between 1 and 300 rows are
                // uploaded and deleted once the server accepts them.
                if (all != null && all.size > 300) {
                    // all is non-null here, so the rows are removed one by one through
                    // removeStates.
                    all?.let { removeStates(all) } ?: database?.rtcStateDao()?.deleteAll()
                }else if (all != null && all.size > 0) {
                    // 在这里执行上报操作
                    val requestJson = reportController?.convertRtcStateToRequestJson(all) ?: return@launch
                    // uploadJson throws NullPointerException when no server address is set; the
                    // rows are then kept.
                    try {
                        // 删除上报数据, once the server accepts them
                        uploadJson(requestJson.toString()) { removeStates(all) }
                    } catch (e: NullPointerException) {
                        return@launch
                    }
                }
            }
        }
    }

    // 在后台做数据操作
    fun startTime() {
        // The timer is created once, with intervalMs and delayMs, and is reused on later calls.
        if (countDownTimer == null) {
            countDownTimer = CountDownTimerSupport(
                intervalMs,
                delayMs
            )
            countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onTick(millisUntilFinished: Long) {
                }

                // uploadJson throws when no server address is set, and removes the rows only when the
                // server accepts them, so unsent rows stay for the next round.
                override fun onFinish() {
                    // This is the same read, cap and upload sequence as forceSubmissionOfData, run
                    // each time the countdown finishes.
                    scope.launch(Dispatchers.Default){
                        var all = database?.rtcStateDao()?.getAll()
                        LogUtil.logError(TAG,"你是不是到了 60条数据  ${all?.size}")
                        if (all != null && all.size > 300) {
                            all?.let { removeStates(all) } ?: database?.rtcStateDao()?.deleteAll()
                        }else if (all != null && all.size > 0) {
                            // 在这里执行上报操作
                            val requestJson = reportController?.convertRtcStateToRequestJson(all) ?: return@launch
                            try {
                                // 删除上报数据, once the server accepts them
                                uploadJson(requestJson.toString()) { removeStates(all) }
                            } catch (e: NullPointerException) {
                                return@launch
                            }
                        }
                    }

                }
            })
        }
        // Despite its name, pauseTimer restarts the countdown when it is idle.
        pauseTimer()
    }

    fun stopTimer() {
        countDownTimer?.apply {
            reset() // 重置计时器状态
            pause() // 结束计时器
        }
    }

    // 释放所有资源
    fun release(){
        stopTimer()
        // Pending log output is flushed before the storage reference is dropped.
        logStorage?.flushIfNeeded()
        // After release, a later setStateData creates a fresh timer. Uploads, however, return
        // early because reportController is null.
        countDownTimer = null
        rtcStateBean = null
        reportController = null
        logStorage = null
        dateFormat = null
        surfaceView = null
        frameListener = null
        renderScale = null
    }


    // 计时器空闲时重置并重新开始计时
    fun pauseTimer() {
        if (isTimerIdle()){
            countDownTimer?.reset()
            countDownTimer?.pause()
            countDownTimer?.start()
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Synchronized
    fun currentTimeString(): String? {
        // The formatter is created lazily. The method is @Synchronized because SimpleDateFormat is
        // not thread-safe, and it is shared by coroutines and the log path.
        if (dateFormat == null) {
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        }
        return dateFormat?.format(Date())
    }

    val nowMillis: Long
        get() = System.currentTimeMillis()

    fun isTimerIdle(): Boolean {
        // A timer that was never created, or was released, counts as idle.
        return countDownTimer?.let {
            // 计时器存在且已经暂停
            !it.isRunning()
        } ?: run {
            // 计时器不存在
            true
        }
    }

    /**
     * The surface view, frame listener and scale are only stored here, and release clears them.
     */
    fun setRenderer(surfaceViewVoid: ITYSurfaceView, frameListener: EglRenderer.FrameListener?, scale: Float) {
        this.surfaceView = surfaceViewVoid
        this.frameListener = frameListener
        this.renderScale = scale
    }

    /**
     * The loop makes another pass only when postJson itself throws. Once postJson returns, break
     * ends the loop, so a failure reported later through onFailure is logged but not sent again.
     * For example, if postJson throws every time, times climbs to 4, the limit is logged and the
     * loop ends after 4 attempts.
     */
    fun uploadJson(json: String, onUploaded: () -> Unit) {
        val serverAddress: String? = TYMoving.movingConfig2?.mServerAddress
        if (serverAddress.isNullOrEmpty()) {
            throw NullPointerException("the server address is not configured")
        }
        // The configured address must end with a path separator, because "metrics/rtc" is appended
        // directly.
        val address: String = serverAddress + "metrics/rtc"
        // 重试次数
        var times = 0
        // 最大重试次数
        val maxRetries = 3
        // 循环直到达到最大重试次数或者请求成功
        while (times < maxRetries + 1) {
            try {
                NetworkManager.postJson(address, json, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // 请求失败时的处理
                        LogUtil.logError(TAG,"失败 $call")

                        // 增加重试计数器
                        times++

                        // 检查是否达到最大重试次数
                        if (times == maxRetries + 1) {
                            LogUtil.logError(TAG,"重试次数达到上限，提示用户")
                        }
                    }

                    // uploadCount goes up for any response, but onUploaded, which deletes the
                    // rows, runs only for a 2xx status. It runs on OkHttp's callback thread.
                    override fun onResponse(call: Call, response: Response) {
                        // 请求成功时的处理
                        val responseBody = response.body
                        LogUtil.logError(TAG,"日志成功上传 ${responseBody.toString()}")
                        response.close()
                        uploadCount ++
                        if (response.isSuccessful) onUploaded()
                        // 请求成功后退出循环
                        times = maxRetries + 1
                    }
                })

                // 成功后退出循环
                break

            } catch (e: Exception) {
                // 增加重试计数器
                times++

                // 检查是否达到最大重试次数
                if (times == maxRetries + 1) {
                    LogUtil.logError(TAG,"重试次数达到上限，提示用户")
                }
            }
        }
    }
}
