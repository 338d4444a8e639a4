/*
 * Holds process-wide streaming and signalling settings in one mutable singleton, so any code that
 * writes a value changes what every other reader sees afterwards. It also supplies fixed message
 * keys and role names, and builds the media parameter map for a stream. All values are kept as
 * strings, numbers included. The explicit getter and setter functions read and write the same
 * backing properties as the Kotlin properties do.
 */
package com.veltetro.movingrtc.socket.data.msgpacke

object MovingGameDefaultConfig {
    /**
     * Defaults such as this frame rate are not read by buildMediaParams; a caller has to pass them
     * in as arguments.
     */
    var frameRate: String = "30"
    var defaultStartBitrate: String = "2000"
    var streamType: String = "stream"
    var videoCodec: String = "h265"


    // 游戏模式
    var appMode: String = "DEMO"

    var userId: String = ""

    var roomId: String = ""

    val defaultText = "something"

    // message key from
    val fromKey = "from"

    // message key to
    val toKey = "to"

    // identification CLIENT
    val clientRole = "client"

    // identification SERVER
    val serverRole = "server"

    // message key data
    val dataKey = "data"

    // ping message
    val pingMessage = "Ping"

    /**
     * Only the "m" entry follows the object's current streamType; the four arguments fill "fps",
     * the start and max bitrate entries and "pvc", and every other entry is a fixed literal. For
     * example, ("30", "2000", "8000", "h265") yields fps=30 and start bitrate 2000 next to a fixed
     * min bitrate of 500.
     */
    fun buildMediaParams(RTC_FPS: String, START_BITRATE: String, MAX_BITRATE: String, PREFER_VIDEO_CODEC: String): MutableMap<String, String> {
        val map: HashMap<String, String> = hashMapOf(
            "m" to streamType,
            "v" to "stream",
            "vp:x-google-max-quantization" to "36",
            "fps" to RTC_FPS,
            "vp:x-google-min-bitrate" to "500",
            "vp:x-google-start-bitrate" to START_BITRATE,
            "vp:x-google-max-bitrate" to MAX_BITRATE,
            "ap:stereo" to "1",
            "ap:sprop-stereo" to "1",
            "ap:useinbandfec" to "1",
            "ap:playout-delay" to "0",
            "pvc" to PREFER_VIDEO_CODEC,
        )

        return map
    }

    /**
     * Like the other settings it is a string, so callers must parse it before using it as a
     * number.
     */
    var serverPort = "8000"

    // 游戏分辨率
    var videoWidth = "1920"
    var videoHeight = "1080"

    // Java-style accessor forms its callers use (JVM names kept apart from the property accessors)
    @JvmName("frameRateValue") fun getFrameRate() = frameRate
    @JvmName("defaultStartBitrateValue") fun getDefaultStartBitrate() = defaultStartBitrate
    @JvmName("streamTypeValue") fun getStreamType() = streamType
    @JvmName("videoCodecValue") fun getVideoCodec() = videoCodec
    @JvmName("appModeValue") fun getAppMode() = appMode
    @JvmName("userIdValue") fun getUserId() = userId
    @JvmName("roomIdValue") fun getRoomId() = roomId
    @JvmName("serverPortValue") fun getServerPort() = serverPort
    @JvmName("videoWidthValue") fun getVideoWidth() = videoWidth
    @JvmName("videoHeightValue") fun getVideoHeight() = videoHeight
    @JvmName("defaultTextValue") fun getDefaultText() = defaultText
    @JvmName("fromKeyValue") fun getFromKey() = fromKey
    @JvmName("toKeyValue") fun getToKey() = toKey
    @JvmName("clientRoleValue") fun getClientRole() = clientRole
    @JvmName("serverRoleValue") fun getServerRole() = serverRole
    @JvmName("dataKeyValue") fun getDataKey() = dataKey
    @JvmName("pingMessageValue") fun getPingMessage() = pingMessage
    /**
     * Each setter assigns the shared property directly, so a change is visible to every later
     * reader, buildMediaParams included.
     */
    @JvmName("frameRateAssign") fun setFrameRate(value: String) { frameRate = value }
    @JvmName("defaultStartBitrateAssign") fun setDefaultStartBitrate(value: String) { defaultStartBitrate = value }
    @JvmName("streamTypeAssign") fun setStreamType(value: String) { streamType = value }
    @JvmName("videoCodecAssign") fun setVideoCodec(value: String) { videoCodec = value }
    @JvmName("appModeAssign") fun setAppMode(value: String) { appMode = value }
    @JvmName("userIdAssign") fun setUserId(value: String) { userId = value }
    @JvmName("roomIdAssign") fun setRoomId(value: String) { roomId = value }
    @JvmName("serverPortAssign") fun setServerPort(value: String) { serverPort = value }
    @JvmName("videoWidthAssign") fun setVideoWidth(value: String) { videoWidth = value }
    @JvmName("videoHeightAssign") fun setVideoHeight(value: String) { videoHeight = value }
}
