/*
 * Defines one row of streaming statistics that Room stores in the RtcState table of
 * RtcStateDatabase. Columns with a @ColumnInfo name use that name, and the others use the Kotlin
 * property name, such as FPS, dateTime and KEY. Nullable properties become nullable columns and
 * non-null ones become NOT NULL columns. The database's migrations add columns of exactly these
 * types, because Room checks the table against this class when it opens.
 */
package com.veltetro.movingrtc.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class RtcState {
    /**
     * With autoGenerate, an id of 0 tells Room to assign a new key on insert, so a freshly built
     * object always adds a row.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    @ColumnInfo(name = "avg_QP")
    var avgQP: Int? = null
    @ColumnInfo(name = "download_rate_kpbs")
    var downloadRateKpbs: Int? = null
    var FPS: Int? = null
    @ColumnInfo(name = "IFD_ms")
    var IFDMS: Int? = null
    @ColumnInfo(name = "packet_loss_ratio")
    var packetLossRatio: Double? = null
    var resolution: String? = null
    @ColumnInfo(name = "RTT_ms")
    var RTTMS: Int? = null
    @ColumnInfo(name = "stutter_rate_ratio")
    var stutterRateRatio: Double? = null
    var dateTime: String? = null
    @ColumnInfo(name = "upload_rate_kpbs")
    var uploadRateKpbs: Int? = null
    var client: String? = null
    @ColumnInfo(name = "game_id")
    var gameId: String? = null
    @ColumnInfo(name = "session_id")
    var sessionId: String? = null
    /**
     * This is a non-null Int, so the column is NOT NULL and a row with no server set stores 0.
     */
    @ColumnInfo(name = "server_id")
    var serverId: Int = 0
    var ua: String? = null
    @ColumnInfo(name = "user_id")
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
