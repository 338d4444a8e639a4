/*
 * Holds the settings for one cloud streaming session as mutable properties with defaults: stream
 * size, frame rate, bitrates, camera and microphone use, jitter bounds, controller vibration and
 * feature switches. The nested enums tie each camera, frame-rate and codec option to an id, number
 * or codec string. Only the two jitter properties check their input. JITTER_MAX is clamped against
 * the current JITTER_MIN, so JITTER_MIN must be set first.
 */
package com.veltetro.movingrtc.bean

/**
 * 云端网络配置参数
 *
 */
class TYConfig : BaseBean() {
    /**
     * The id of -1 means no camera, 0 and 1 mean the phone's front and rear cameras, and 99 means
     * a USB camera; value is the Chinese display label.
     */
    enum class CameraState(val id: Int, val value: String) {
        NOT_ENABLED(-1,"不启用摄像头"),
        PHONE_PRE_CAMERA(0,"前置摄像头"),
        PHONE_REAR_CAMERA(1, "后置摄像头"),
        USB_CAMERA(99,"USB摄像头");
    }

    /**
     * FPS below is a plain Int rather than this enum; its default of 30 equals Fluency.value.
     */
    enum class FPSType(val value: Int) {
        Rapidly(20), Fluency(30), HighDefinition(40), Ultraclear(60), SourceCode(100);
    }

    /**
     * The value is the lowercase codec name, h265 for HEVC and h264 for AVC.
     */
    enum class VideoCodec(val value: String) {
        HEVC("h265"), AVC("h264");
    }

    var gameName: String = ""
    var FPS: Int = 30
    var maxBitrate: String = "8000"  //最高码率
    var startBitrate: String = "4000" //起始码率
    var isCamera: CameraState = CameraState.NOT_ENABLED //摄像头使用情况
    var isMicrophone: Boolean = false //是否开启麦克风
    var branding: String = ""
    var SN: String = "DEMO"
    var isVelocityMeasurement: Boolean = false //是否测速
    var isAsynchronousSpeed: Boolean = false   //是否异步测速
    var preferVideoCodec: VideoCodec = VideoCodec.AVC  //视频优先编码格式
    /**
     * Width and height are kept as strings, like the bitrates above.
     */
    var RTC_WIDTH: String = "1920" //云端分辨率宽
    var RTC_HEIGHT: String = "1080" //云端分辨率高
    var virtualConfig: Boolean = false  //虚拟按键配置是否开启的选项
    // 限制在 5..80 之间
    var JITTER_MIN: Int = 10
        set(value) {
            // Only assigned values are clamped into 5..80; the default of 10 does not pass through
            // the setter. For example, 3 becomes 5, 100 becomes 80, and 40 stays 40.
            field = when {
                value < 5 -> {
                    5
                }
                value >= 80 -> {
                    80
                }
                else -> {
                    value
                }
            }
        }
    // 不大于 JITTER_MIN 时取 JITTER_MIN + 10，上限 500
    var JITTER_MAX: Int = 20
        set(value) {
            // The value is compared with JITTER_MIN at the time of the call. If JITTER_MIN is 10,
            // setting 8 gives 20, 600 gives 500 and 50 stays 50. Raising JITTER_MIN later does not
            // update this value, so the two can end up inverted.
            field = when {
                JITTER_MIN >= value -> {
                    JITTER_MIN + 10
                }
                value >= 500 -> {
                    500
                }
                else -> {
                    value
                }
            }
        }

    var statisticsOperated = false //是否打开数据统计
    var isAudioFocusRequest = false
    var activeUserAudioFocus = false

    var defaultGameBackgroundImage: String = ""
    var handleFailureDetection: Boolean = false                 //是否开启手柄故障检测
    var activateHandleVibration: Boolean = false  //是否启用手柄震动
    var vibrationHandover: Boolean = false  // 是否交还用户设备震动权限
    var handleVibrationTime: Int = 100  //手柄震动时长
    var XboxNAutomaticReconnection: Boolean = false     //是否需要手柄自动重连

    var turnOnTabletMode: Boolean = false   //是否开启平板模式
    var startGameName: String = ""
    var identity: String = ""


    var isXboxMouse: Boolean = false
    var isScreenAdaptation: Boolean = false // 是否开启屏幕适配
    var queueOptions: Boolean = false // 是否启用排队弹窗
    var decoderOptimizations: Boolean = false // 是否启用解码器优化

    /**
     * Joins the field values into one name=value string.
     */
    override fun toString(): String {
        return "TYConfig(gameName='$gameName', FPS=$FPS, maxBitrate='$maxBitrate', startBitrate='$startBitrate', isCamera=$isCamera, " +
                "isMicrophone=$isMicrophone, branding='$branding', SN='$SN', isVelocityMeasurement=$isVelocityMeasurement, " +
                "isAsynchronousSpeed=$isAsynchronousSpeed, preferVideoCodec=$preferVideoCodec, RTC_WIDTH='$RTC_WIDTH', " +
                "RTC_HEIGHT='$RTC_HEIGHT', virtualConfig=$virtualConfig, JITTER_MIN=$JITTER_MIN, JITTER_MAX=$JITTER_MAX, " +
                "statisticsOperated=$statisticsOperated, isAudioFocusRequest=$isAudioFocusRequest, " +
                "defaultGameBackgroundImage='$defaultGameBackgroundImage', activateHandleVibration=$activateHandleVibration, " +
                "handleVibrationTime=$handleVibrationTime, handleFailureDetection=$handleFailureDetection, turnOnTabletMode=$turnOnTabletMode, " +
                "startGameName='$startGameName', identity='$identity', isXboxMouse=$isXboxMouse, " +
                "isScreenAdaptation=$isScreenAdaptation, queueOptions=$queueOptions, activeUserAudioFocus=$activeUserAudioFocus)"
    }

}
