/*
 * Process-wide builder that owns one MovingConfig. The companion's init(application) creates the
 * single instance. Chained setters then write fields into mConfig and return the same manager.
 * bulid adds a MainScope only when no scope is set yet. init() without arguments returns the
 * existing instance and throws if none has been created.
 */
package com.veltetro.movingrtc

import android.app.Application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class TYMovingManager private constructor(private val application: Application) {
    val mConfig: MovingConfig = MovingConfig()

    /**
     * Copies the application into the config, so later code reads it from mConfig.mApplication.
     */
    init {
        if (application == null) throw NullPointerException("application please check if it is empty")
        mConfig.mApplication = application
    }

    fun bulid(): TYMovingManager {
        // Example: setCoroutineScope(s) followed by bulid() keeps s, because the scope is no
        // longer null.
        if (mConfig.scope == null) mConfig.scope = MainScope()
        return this
    }

    /**
     * 此方法可以优先于 bulid 方法执行
     */
    fun setCoroutineScope(
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher? = null
    ): TYMovingManager {
        // Passing null leaves ioDispatcher as it was, which is Dispatchers.IO unless it was
        // changed earlier.
        dispatcher?.let { mConfig.ioDispatcher = dispatcher }
        // Replaces any scope already set, including a MainScope that bulid created.
        mConfig.scope = scope
        return this
    }

    /**
     * 软编还是硬件解码设置
     */
    fun setDecodeType(decodeType: Int): TYMovingManager {
        mConfig.mDecodeType = decodeType
        return this
    }

    /**
     * 服务器地址
     */
    fun setServerAddress(serverAddress: String): TYMovingManager {
        // Stored as given; no format check happens here.
        mConfig.mServerAddress  = serverAddress
        return this
    }

    /**
     * 是否显示日志
     */
    fun setShowLog(showLog: Boolean): TYMovingManager {
        mConfig.isShowLog = showLog
        return this
    }

    /**
     * 设置连接时长
     */
    fun setWssConnectTimeout(timeout: Long): TYMovingManager {
        mConfig.mWssConnectTimeout = timeout
        return this
    }

    /**
     * 连接Url , 不能为空
     */
    fun setWssConnectUrl(connectUrl: String): TYMovingManager {
        mConfig.mWssConnectUrl = connectUrl
        return this
    }

    /**
     * 连接丢失到结束的时间
     */
    fun setWssConnectionLostTimeout(timeout: Long): TYMovingManager {
        mConfig.mWssConnectionLostTimeout = timeout
        return this
    }

    /**
     * 重连频率
     */
    fun setWssReconnectFrequency(frequency: Int): TYMovingManager {
        mConfig.mWssReconnectFrequency = frequency
        return this
    }


    companion object {

        /**
         * Volatile so the unlocked first read in either init sees an instance that another thread
         * published.
         */
        @Volatile
        private var instance: TYMovingManager? = null

        /**
         * 获取MovingManager, 前提是调用了 init(application: Application) 方法
         */
        @JvmStatic
        fun init(): TYMovingManager =
            instance ?: throw NullPointerException("TYMovingManager instance not found, create one under application context before use")

        @JvmStatic
        fun init(application: Application): TYMovingManager =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two racing callers from building two
                // managers. After the first call, the application argument is ignored.
                instance ?: TYMovingManager(application).also { instance = it }
            }
    }
}
