/*
 * Holds the integer codes 4001 to 4999 and the many names that callers read them by. Each code is
 * a mutable var and each alias is a getter or function that reads it at call time, so reassigning
 * code4020 changes sdpFailed, SIGNALLING_SDP_FAIL and sdpError() at once. Several
 * unrelated-sounding names share one code, so a receiver that switches on the number cannot tell
 * them apart. The last block maps the RTC layer's events onto codes already named above.
 */
package com.veltetro.movingrtc.constants.glamorgan

/*
 * codes from 4000 to 4999
 */

object GlamorganToEpicPrivateCode {

    var code4001: Int = 4001
    var code4002: Int = 4002
    var code4010: Int = 4010
    var code4011: Int = 4011
    var code4012: Int = 4012
    var code4020: Int = 4020
    var code4021: Int = 4021
    var code4030: Int = 4030
    var code4031: Int = 4031

    var code4040: Int = 4040
    var code4041: Int = 4041
    var code4042: Int = 4042
    var code4043: Int = 4043
    var code4044: Int = 4044
    var code4045: Int = 4045
    var code4046: Int = 4046

    var code4050: Int = 4050
    var code4051: Int = 4051
    var code4052: Int = 4052
    var code4053: Int = 4053
    var code4054: Int = 4054

    var code4060: Int = 4060
    var code4061: Int = 4061
    var code4062: Int = 4062
    var code4063: Int = 4063
    var code4064: Int = 4064

    var code4070: Int = 4070
    var code4071: Int = 4071
    var code4072: Int = 4072
    var code4073: Int = 4073
    var code4074: Int = 4074
    var code4075: Int = 4075
    var code4076: Int = 4076

    var code4080: Int = 4080
    var code4081: Int = 4081
    var code4082: Int = 4082

    var code4090: Int = 4090
    var code4091: Int = 4091
    var code4092: Int = 4092
    var code4093: Int = 4093
    var code4094: Int = 4094

    var code4100: Int = 4100
    var code4101: Int = 4101
    var code4102: Int = 4102
    var code4103: Int = 4103


    var code4999: Int = 4999

    // The names its callers use (Epic: camelCase, EpicToMovingSDKImpl: UPPER_SNAKE, the controls: xxxCode()); one code per event
    val instance get() = this
    val startGameDataSuccess: Int get() = code4001
    val START_GAME_DATA_SUCCESS: Int get() = code4001
    fun doStartGameParsed(): Int = code4001
    val startGameDataFailed: Int get() = code4002
    /**
     * Same name as ClaimToEpicPrivateCode.START_TOKEN_FAIL but a different value: here it is 4002
     * and there it is 3003, so the import decides which code is sent.
     */
    val START_TOKEN_FAIL: Int get() = code4002
    fun dsgError(): Int = code4002
    val pingFailed: Int get() = code4010
    val RELAY_AND_PING_FAIL: Int get() = code4010
    fun relayPrefixError(): Int = code4010
    val glamorganServiceFailed: Int get() = code4011
    val SERVICE_FAIL: Int get() = code4011
    fun relayGlStartError(): Int = code4011
    /**
     * serviceRequestFailed, relayGlStartedError() and stgError() all return code4012.
     */
    val serviceRequestFailed: Int get() = code4012
    fun relayGlStartedError(): Int = code4012
    fun stgError(): Int = code4012
    val sdpFailed: Int get() = code4020
    val SIGNALLING_SDP_FAIL: Int get() = code4020
    fun sdpError(): Int = code4020
    val iceFailed: Int get() = code4021
    val SIGNALLING_ICE_FAIL: Int get() = code4021
    fun iceError(): Int = code4021
    val renewTokenFailed: Int get() = code4030
    val RENEW_TOKEN_FAIL: Int get() = code4030
    fun rtcRgError(): Int = code4030
    /**
     * needReconnect and rtcBrokenChain() read code4031, and no UPPER_SNAKE name exists for it.
     */
    val needReconnect: Int get() = code4031
    fun rtcBrokenChain(): Int = code4031
    val rtcReconnection: Int get() = code4040
    val RTC_STATE_RECONNECTION: Int get() = code4040
    fun rtcReconnecting(): Int = code4040
    val pingRetry: Int get() = code4041
    fun serviceClosed(): Int = code4041
    /**
     * pingSuccess and stopRequested() both read code4042, so a receiver cannot tell them apart by
     * code.
     */
    val pingSuccess: Int get() = code4042
    /** sent when the relay ping is answered (GlamorganControl.onStopGlRequest) */
    fun stopRequested(): Int = code4042
    val glamorganServiceSuccess: Int get() = code4043
    fun startSucceeded(): Int = code4043
    val serviceRequestSuccess: Int get() = code4044
    fun rtcStarted(): Int = code4044
    val dataChannelOpen: Int get() = code4045
    fun rtcFrameStart(): Int = code4045
    val renewTokenTimeOut: Int get() = code4046
    val userExit: Int get() = code4050
    val RELAY_AND_STOPPED: Int get() = code4050
    val relayAndForceShutdown: Int get() = code4051
    val RELAY_AND_FORCE_SHUTDOWN: Int get() = code4051
    /**
     * The number in each forceStop name is not the returned code: forceStop204() returns 4051 and
     * forceStop218() returns 4052.
     */
    fun forceStop204(): Int = code4051
    val renewalTimeOut: Int get() = code4052
    val RELAY_AND_FORCE_RENEWAL_TIMEOUT: Int get() = code4052
    fun forceStop218(): Int = code4052
    val loggedInElsewhere: Int get() = code4053
    val RELAY_AND_ACCOUNT_LOGGED_IN_ELSEWHERE: Int get() = code4053
    fun forceStop301(): Int = code4053
    val otherAbnormalities: Int get() = code4054
    val OTHER_ABNORMALITIES: Int get() = code4054
    fun forceStop499(): Int = code4054
    val userClose: Int get() = code4060
    val RELAY_AND_GAME_FORC_CLOSE_GAME: Int get() = code4060
    /**
     * forceStop419() returns 4060, which also backs userClose and RELAY_AND_GAME_FORC_CLOSE_GAME.
     */
    fun forceStop419(): Int = code4060
    val sessionStopped: Int get() = code4061
    val RELAY_AND_GAME_LOGOUT_FORC: Int get() = code4061
    fun forceStopReceived(): Int = code4061
    val sdpSuccess: Int get() = code4062
    val iceSuccess: Int get() = code4063
    /**
     * dataChannelMessage and rtcFrameEnd() share 4064, while rtcFrameStart() above reads 4045.
     */
    val dataChannelMessage: Int get() = code4064
    fun rtcFrameEnd(): Int = code4064
    val startGameSuccess: Int get() = code4070
    val START_GAME_SUCCESS: Int get() = code4070
    fun rtcVideoStart(): Int = code4070
    val renewTokenData: Int get() = code4071
    val RENEW_TOKEN_DATA: Int get() = code4071
    val renewTokenSuccess: Int get() = code4072
    val RENEW_TOKEN_SUCCESS: Int get() = code4072
    fun renewGameResult(): Int = code4072
    val rtcReconnectionSuccess: Int get() = code4073
    val RTC_SUCCESS_RECONNECTED: Int get() = code4073
    val rtcDisconnect: Int get() = code4074
    val RTC_STATE_DISCONNECT: Int get() = code4074
    fun rtcClosed(): Int = code4074
    val rtcStateSuccess: Int get() = code4075
    val RTC_STATE_DATA: Int get() = code4075
    fun rtcStateChanged(): Int = code4075
    val rtcMessage: Int get() = code4076
    val HANDLE_EXCEPTION_MESSAGE: Int get() = code4076
    val xboxDisconnected: Int get() = code4080
    val rtcReconnect: Int get() = code4081
    val USER_MANUALLY_RECONNECTS: Int get() = code4081
    fun manualReconnectCode(): Int = code4081
    val generalNotice: Int get() = code4082
    val BUSINESS_REPORTING_FIRST: Int get() = code4082
    fun startGameReportCode(): Int = code4082
    val customNotice: Int get() = code4090
    val BUSINESS_REPORTING_SECOND: Int get() = code4090
    fun reconnectReportCode(): Int = code4090
    val BUSINESS_REPORTING_THIRD: Int get() = code4091
    fun globalTimingWarningCode(): Int = code4091
    val BUSINESS_REPORTING_FOURTH: Int get() = code4092
    /**
     * RTC_START_TIMEOUT_FAIL and startTimeoutCode() read 4093, and the reconnection timeout pair
     * below reads 4094.
     */
    val RTC_START_TIMEOUT_FAIL: Int get() = code4093
    fun startTimeoutCode(): Int = code4093
    val RTC_RECONNECTION_TIMEOUT_FAIL: Int get() = code4094
    fun reconnectionTimeoutCode(): Int = code4094
    val USER_NOT_OPERATED: Int get() = code4100
    val AUDIO_FOCUS: Int get() = code4101
    val VIBRATION_MESSAGES: Int get() = code4102
    val notifyCode: Int get() = code4102
    val FIRST_FRAME_DRAWING_SUCCESS: Int get() = code4103
    fun rtcConnected(): Int = code4103
    /**
     * 4104 has no backing var: both names return the literal, so it stays fixed even if the other
     * fields are reassigned.
     */
    val RELAY_AND_GAME_FORC_ACTIVE: Int get() = 4104
    fun globalTimingFinishCode(): Int = 4104
    // The RTC layer's remaining events share the code whose handler means the same.
    fun rtcBitrate(): Int = code4075
    fun rtcResolution(): Int = code4075
    /**
     * Returns 4074, which it shares with rtcDisconnect, RTC_STATE_DISCONNECT, rtcClosed() and
     * rtcAudioEnd().
     */
    fun rtcPaused(): Int = code4074
    /** the renewal deadline in seconds (RenewTokenTiemLoop, EpicPaaS) */
    fun rtcTrack(): Int = code4071
    /**
     * Returns 4076, the code behind rtcMessage and HANDLE_EXCEPTION_MESSAGE.
     */
    fun rtcFailed(): Int = code4076
    fun rtcAudioEnd(): Int = code4074
    /**
     * Returns 4040, the same value as rtcReconnection and rtcReconnecting().
     */
    fun stopFailed(): Int = code4040
    /**
     * Falls back to 4054, which it shares with otherAbnormalities, OTHER_ABNORMALITIES and
     * forceStop499().
     */
    fun defaultError(): Int = code4054
}
