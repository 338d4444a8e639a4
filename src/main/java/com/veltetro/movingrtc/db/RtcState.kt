package com.veltetro.movingrtc.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room builds the RtcState table from these fields. Each field's nullability and type must match
 * what the migrations create, or Room rejects the schema when the database opens.
 */
@Entity
class RtcState {
    /**
     * An id of 0 lets Room assign the next rowid on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var avgQP: Int? = null
    var downloadRateKpbs: Int? = null
    var FPS: Int? = null
    var IFDMS: Int? = null
    var packetLossRatio: Double? = null
    var resolution: String? = null
    var RTTMS: Int? = null
    var stutterRateRatio: Double? = null
    var dateTime: String? = null
    var uploadRateKpbs: Int? = null
    var client: String? = null
    var gameId: String? = null
    var sessionId: String? = null
    var serverId: Int = 0
    var ua: String? = null
    var userId: String? = null
    var yyyymm: String? = null
    var KEY: String = ""

    //----------------------------------------- added in database version 2 ---------------------------------------//
    var googMaxDecodeMs: Double? = null
    var googJitterBufferMs: Int? = null
    var googNacksSent: Int? = null
    var googRenderDelayMs: Int? = null
    var googTargetDelayMs: Int? = null
    var googDecodeMs: Double? = null

    var averageCacheTime: Int? = null
    var frameVariance: Int? = null
    //--------------------------------------------------------------------------------------------------//

    var customerId: Int = 0
    var userPaaSId: String = ""

    //----------------------------------------- added in database version 4 ---------------------------------------//
    var cpu_percent: Int = 0
    var temperature: Int = 0
    //----------------------------------------------------------------------------------------------------------//

    override fun toString(): String {
        return "RtcState(id=$id, avgQP=$avgQP, downloadRateKpbs=$downloadRateKpbs, FPS=$FPS, IFDMS=$IFDMS, packetLossRatio=$packetLossRatio, resolution=$resolution, RTTMS=$RTTMS, stutterRateRatio=$stutterRateRatio, dateTime=$dateTime, uploadRateKpbs=$uploadRateKpbs, client=$client, gameId=$gameId, sessionId=$sessionId, serverId=$serverId, ua=$ua, userId=$userId, yyyymm=$yyyymm, KEY='$KEY', googMaxDecodeMs=$googMaxDecodeMs, googJitterBufferMs=$googJitterBufferMs, googNacksSent=$googNacksSent, googRenderDelayMs=$googRenderDelayMs, googTargetDelayMs=$googTargetDelayMs, googDecodeMs=$googDecodeMs, averageCacheTime=$averageCacheTime, frameVariance=$frameVariance, customerId=$customerId, userPaaSId='$userPaaSId', cpu_percent=$cpu_percent, temperature=${temperature})"
    }
}
