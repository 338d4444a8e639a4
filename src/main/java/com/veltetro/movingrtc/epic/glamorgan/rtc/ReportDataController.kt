/*
 * Converts a list of stored RtcState records into one JSON report string. Each record becomes a
 * MetricsItem, with missing values replaced by zero or an empty string. Session metadata comes
 * from the first record, plus the identity from TYMoving's config. Both are wrapped in an
 * RtcStateRequest and serialized by Gson, whose SerializedName keys fix the JSON field names.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.db.RtcState

@Keep
class ReportDataController{
    /**
     * The list must hold at least one state: an empty list leaves meta null, and the non-null
     * assertion below then throws NullPointerException.
     */
    fun convertRtcStateToRequestJson(rtcState: List<RtcState>): String {
        val metrics = mutableListOf<MetricsItem>()
        // Values are reshaped per record: packetLoss is divided by 100, so 5.0 becomes 0.05.
        // Decoding times are truncated to Int, so 12.9 becomes 12. avgBufferJitter and
        // frameVariance are always sent as 0.
        rtcState.forEach { state ->
            val metricsItem = MetricsItem(
                FPS = state.fps ?: 0,
                IFD = state.ifd ?: 0,
                RTT = state.rtt ?: 0,
                avgQP = state.avgQp ?: 0,
                downloadRate = state.downloadRate ?: 0,
                packetLoss = (state.packetLoss?.div(100) ?: 0.0),
                resolution = state.resolution ?: "",
                stutterRate = (state.stutterRate ?:0.0),
                timestamp = state.timestamp?.toLong() ?: 0,
                uploadRate = state.uploadRate ?: 0,
                maximumDecodingTime = (state.maximumDecodingTime ?: 0.0).toInt(),
                frameBufferJitter = state.frameBufferJitter ?: 0,
                avgDecodingTime = (state.avgDecodingTime ?: 0.0).toInt(),
                NACKRate = state.nackRate ?: 0,
                overallDelay = state.overallDelay ?: 0,
                renderDelay = state.renderDelay ?: 0,
                avgBufferJitter = 0,
                frameVariance = 0,
                cpuPercent = state.cpuPercent,
                temperature= state.temperature,
            )
            metrics.add(metricsItem)
        }
        // Session metadata is taken from the first state
        val meta = if (rtcState.size > 0) {
            // Only element 0 supplies metadata; ua, gameId and the other session fields on later
            // records are ignored. serverId and customerId are copied without a default.
            Meta(
                UA = rtcState[0].ua ?: "",
                client = rtcState[0].client ?: "",
                gameId = rtcState[0].gameId ?: "",
                serverId = rtcState[0].serverId,
                customerId = rtcState[0].customerId,
                sessionId = rtcState[0].sessionId ?: "",
                userId = rtcState[0].userId ?: "",
                identity = TYMoving.getMovingConfig2()?.identity ?: ""

            )
        } else {
            null
        }

        // The assertion is where an empty input fails, after the metrics loop has already run.
        val request = RtcStateRequest(metrics = metrics, meta = meta!!)
        // A new Gson instance is built on every call, and output key names come from the
        // SerializedName annotations.
        return Gson().toJson(request)
    }

    @Keep
    data class RtcStateRequest(
        @SerializedName("metrics") val metrics: List<MetricsItem>,
        @SerializedName("meta") val meta: Meta
    )
    /**
     * Keys keep their mixed case, such as "FPS" and "NACKRate", and must match what the receiver
     * expects.
     */
    @Keep
    data class MetricsItem(
        @SerializedName("FPS") val FPS: Int,
        @SerializedName("IFD") val IFD: Int,
        @SerializedName("RTT") val RTT: Int,
        @SerializedName("avgQP") val avgQP: Int,
        @SerializedName("downloadRate") val downloadRate: Int,
        @SerializedName("packetLoss") val packetLoss: Double,
        @SerializedName("resolution") val resolution: String,
        @SerializedName("stutterRate") val stutterRate: Double,
        @SerializedName("timestamp") val timestamp: Long,
        @SerializedName("uploadRate") val uploadRate: Int,
        @SerializedName("maximumDecodingTime") val maximumDecodingTime: Int,
        @SerializedName("frameBufferJitter") val frameBufferJitter: Int,
        @SerializedName("avgDecodingTime") val avgDecodingTime: Int,
        @SerializedName("NACKRate") val NACKRate: Int,
        @SerializedName("overallDelay") val overallDelay: Int,
        @SerializedName("renderDelay") val renderDelay: Int,
        @SerializedName("avgBufferJitter") val avgBufferJitter: Int,
        @SerializedName("frameVariance") val frameVariance: Int,
        @SerializedName("cpuPercent") val cpuPercent: Int,
        @SerializedName("temperature") val temperature: Int
    )
    /**
     * These fields are filled once per request from the first state, not once per metrics item.
     */
    @Keep
    data class Meta(
        @SerializedName("UA") val UA: String,
        @SerializedName("client") val client: String,
        @SerializedName("gameId") val gameId: String,
        @SerializedName("serverId") val serverId: Int,
        @SerializedName("customerId") val customerId: Int,
        @SerializedName("sessionId") val sessionId: String,
        @SerializedName("userId") val userId: String,
        @SerializedName("identity") val identity: String
    )
}
