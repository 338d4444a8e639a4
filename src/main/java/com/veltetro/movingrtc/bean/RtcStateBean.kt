/*
 * Keeps one mutable record of statistics fields, most of them Int or Double and a few counts held
 * as nullable strings. Callers assign the fields directly, read them back or print them through
 * toString, and call clear to reuse the same instance. Nothing in this class computes, converts or
 * validates a value.
 */
package com.veltetro.movingrtc.bean

class RtcStateBean : BaseBean() {
    var googFrameWidthReceived = 0
    var googFrameHeightReceived = 0
    var framesDecoded = 0
    /**
     * These counts are stored as nullable strings, so null marks a field that has not been filled,
     * while the numeric fields start at and reset to 0.
     */
    var bytesSent: String? = null
    var bytesReceived: String? = null
    var sendBytesReceived: String? = null
    var googLocalAddress: String? = null
    var googTransportType: String? = null
    var googLocalCandidateType: String? = null
    var googRemoteAddress: String? = null
    var googRemoteCandidateType: String? = null
    var googRtt = 0
    var packetsLost: String? = null
    var googDecodeMs = 0.0
    var googMaxDecodeMs = 0.0
    var qpSum = 0
    var serviceId: String? = null
    var decoderName: String? = null
    var googJitterBufferMs = 0
    var googNacksSent = 0
    var googRenderDelayMs = 0
    var googTargetDelayMs = 0
    var averageCacheTime = 0
    var frameVariance = 0
    var googCurrentDelayMs = 0
    var cpuPercent = 0
    var temperature = 0

    /**
     * Restores the defaults so the instance can be reused. sendBytesReceived, cpuPercent and
     * temperature are not reset, so they keep their previous values until they are reassigned.
     */
    fun clear() {
        // 重置数据
        googFrameWidthReceived = 0
        googFrameHeightReceived = 0
        framesDecoded = 0
        bytesSent = null
        bytesReceived = null
        googLocalAddress = null
        googTransportType = null
        googLocalCandidateType = null
        googRemoteAddress = null
        googRemoteCandidateType = null
        googRtt = 0
        packetsLost = null
        googDecodeMs = 0.0
        googMaxDecodeMs = 0.0
        qpSum = 0
        serviceId = null
        decoderName = null
        googJitterBufferMs = 0
        googNacksSent = 0
        googRenderDelayMs = 0
        googTargetDelayMs = 0
        averageCacheTime = 0
        frameVariance = 0
        googCurrentDelayMs = 0
    }

    /**
     * sendBytesReceived appears in this text, but cpuPercent and temperature do not.
     */
    override fun toString(): String {
        return "RtcStateBean(googFrameWidthReceived=$googFrameWidthReceived, googFrameHeightReceived=$googFrameHeightReceived, framesDecoded=$framesDecoded, bytesSent=$bytesSent, bytesReceived=$bytesReceived, sendBytesReceived=$sendBytesReceived, googLocalAddress=$googLocalAddress, googTransportType=$googTransportType, googLocalCandidateType=$googLocalCandidateType, googRemoteAddress=$googRemoteAddress, googRemoteCandidateType=$googRemoteCandidateType, googRtt=$googRtt, packetsLost=$packetsLost, googDecodeMs=$googDecodeMs, googMaxDecodeMs=$googMaxDecodeMs, qpSum=$qpSum, serviceId=$serviceId, decoderName=$decoderName, googJitterBufferMs=$googJitterBufferMs, googNacksSent=$googNacksSent, googRenderDelayMs=$googRenderDelayMs, googTargetDelayMs=$googTargetDelayMs, averageCacheTime=$averageCacheTime, frameVariance=$frameVariance, googCurrentDelayMs=$googCurrentDelayMs)"
    }
}
