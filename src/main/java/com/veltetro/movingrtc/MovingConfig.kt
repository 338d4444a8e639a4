/*
 * Holds the mutable settings for one session: WebSocket connection, decoding and video, input and
 * vibration, audio, and coroutine options. Each field starts with a default. TYMovingManager owns
 * one instance as mConfig, and its chained setters write into it. Fields without a setter there
 * keep their defaults unless other code assigns them directly.
 */
package com.veltetro.movingrtc

import android.app.Application

import com.veltetro.movingrtc.bean.TYConfig

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class MovingConfig {
    /**
     * Set from TYMovingManager's init block, so it is non-null once a manager exists.
     */
    var mApplication: Application? = null

    /**
     * Null until assigned; no builder setter writes it.
     */
    var mWssHeaders: Map<String, String>? = null

    /**
     * Written by TYMovingManager.setWssConnectUrl; it stays null if that is never called.
     */
    var mWssConnectUrl: String? = null

    /**
     * Plain number with no unit attached; setWssConnectTimeout overwrites it.
     */
    var mWssConnectTimeout: Long = 15

    var mWssConnectionLostTimeout: Long = 5

    /**
     * Overwritten by setWssReconnectFrequency.
     */
    var mWssReconnectFrequency = 10

    /**
     * Stays null until setDecodeType supplies an Int, so readers must handle the unset case.
     */
    var mDecodeType: Int? = null

    var mServerAddress: String? = null

    /** 默认关闭日志**/
    var isShowLog: Boolean = false

    var isCamera = TYConfig.CameraState.NOT_ENABLED

    /**
     * 品牌信息
     */
    var branding: String = ""
    /**
     * Every session reports this placeholder serial unless it is reassigned.
     */
    var SN = "DEMO"

    /** 帧数，默认为30帧 **/
    var FPS = 30

    /** 设置编解码器，默认为 AVC */
    var preferVideoCodec = TYConfig.VideoCodec.AVC

    /**
     * 用户id
     */
    var userId: String = ""

    /**
     * 代理收发手柄震动交接
     */
    var vibrationHandover = false

    var isScreenAdaptation = false
    /**
     * These session identifiers start as null or zero and have no setter in TYMovingManager.
     */
    var gameId: String? = null
    var serverId: Int? = null
    var customerId = 0
    var sessionId: String? = null

    /**
     * 内存复用，默认关闭
     */
    var decoderOptimizations = false

    /**
     * 队列优化，默认关闭
     */
    var queueOptions = false

    var isAsynchronousSpeed = false

    var isVelocityMeasurement = false

    var statisticsOperated = false

    /**
     * 是否激活手柄震动
     */
    var activateHandleVibration = false

    /**
     * 激活音频焦点 ，默认常规关闭
     */
    var activeUserAudioFocus = false

    var isAudioFocusRequest = false

    var handleFailureDetection = false

    var turnOnTabletMode = false

    /**
     * 是否使用系统麦克风，默认关闭
     */
    var isMicrophone = false

    var virtualConfig = false

    var isXboxMouse = false

    /**
     * 是否自动重连
     */
    var XboxNAutomaticReconnection = false

    // 全局协程作用域
    var scope: CoroutineScope? = null

    // 全局协程调度器
    var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /** jitter 下限与上限 **/
    var JITTER_MIN = 30
    /**
     * Pairs with JITTER_MIN; the defaults give a 30 to 150 window, and nothing here checks that
     * min stays below max.
     */
    var JITTER_MAX = 150

    /** 默认游戏背景图片 **/
    var defaultGameBackgroundImage = ""

    /**  接触震动时间**/
    var handleVibrationTime = 100

    /**
     * 启动游戏的名称
     */
    var startGameName = ""

    /** 身份标识 **/
    var identity = "";

    /**
     * 游戏震动开关，默认开启
     */
    var gamePagVibration = true

    // Java-style accessor forms its callers use (JVM names kept apart from the property accessors)
    @JvmName("turnOnTabletModeValue") fun getTurnOnTabletMode() = turnOnTabletMode
    @JvmName("screenAdaptationValue") fun isScreenAdaptation() = isScreenAdaptation
}
