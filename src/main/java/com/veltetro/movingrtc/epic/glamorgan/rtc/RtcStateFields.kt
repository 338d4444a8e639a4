/*
 * Extension properties that let other classes use their own field names on an RtcState row while
 * reading and writing its columns. Several names share one column: fps and framesDecoded both use
 * FPS, and avgQp and qpSum both use avgQP, so writing through one name changes what the other
 * returns. The last group has no column: their getters return fixed values and their setters drop
 * the value.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import com.veltetro.movingrtc.db.RtcState

// The names RtcDataStorageData writes and ReportDataController reads on an RtcState row, on the
// table's columns. Values with no column of their own are not stored.

internal var RtcState.fps: Int? get() = FPS; set(value) { FPS = value }
internal val RtcState.ifd: Int? get() = IFDMS
internal val RtcState.rtt: Int? get() = RTTMS
internal val RtcState.avgQp: Int? get() = avgQP
internal val RtcState.downloadRate: Int? get() = downloadRateKpbs
internal val RtcState.packetLoss: Double? get() = packetLossRatio
internal val RtcState.stutterRate: Double? get() = stutterRateRatio
internal val RtcState.timestamp: String? get() = dateTime
internal val RtcState.uploadRate: Int? get() = uploadRateKpbs
internal val RtcState.maximumDecodingTime: Double? get() = googMaxDecodeMs
internal val RtcState.frameBufferJitter: Int? get() = googJitterBufferMs
internal val RtcState.avgDecodingTime: Double? get() = googDecodeMs
internal val RtcState.nackRate: Int? get() = googNacksSent
internal val RtcState.overallDelay: Int? get() = googTargetDelayMs
internal val RtcState.renderDelay: Int? get() = googRenderDelayMs
internal var RtcState.cpuPercent: Int get() = cpu_percent; set(value) { cpu_percent = value }

internal var RtcState.qpSum: Int? get() = avgQP; set(value) { avgQP = value }
internal var RtcState.bytesReceived: Int? get() = downloadRateKpbs; set(value) { downloadRateKpbs = value }
internal var RtcState.framesDecoded: Int? get() = FPS; set(value) { FPS = value }
/**
 * freezeCount lives in the stutterRateRatio column as a Double; reading truncates it and a null
 * reads as 0, so writing 3 stores 3.0 and a stored 2.7 reads back as 2.
 */
internal var RtcState.freezeCount: Int get() = stutterRateRatio?.toInt() ?: 0; set(value) { stutterRateRatio = value.toDouble() }
internal var RtcState.packetsLost: Double? get() = packetLossRatio; set(value) { packetLossRatio = value }
internal var RtcState.googRtt: Int? get() = RTTMS; set(value) { RTTMS = value }
internal var RtcState.timeMillis: String? get() = dateTime; set(value) { dateTime = value }
internal var RtcState.sendBytesReceived: Int? get() = uploadRateKpbs; set(value) { uploadRateKpbs = value }
internal var RtcState.remark: String? get() = ua; set(value) { ua = value }
/**
 * The client column holds the number as text: writing 3 stores "3", and a null or non-numeric
 * value reads back as 0.
 */
internal var RtcState.clientType: Int get() = client?.toIntOrNull() ?: 0; set(value) { client = value.toString() }
internal var RtcState.createTime: String? get() = yyyymm; set(value) { yyyymm = value }
internal var RtcState.sessionKey: String get() = KEY; set(value) { KEY = value }
/**
 * These names have no column: writes are discarded, and reads always give 0, 0.0 or an empty
 * string.
 */
internal var RtcState.packetsLossRate: Double get() = 0.0; set(@Suppress("UNUSED_PARAMETER") value) {}
internal var RtcState.extra1: String get() = ""; set(@Suppress("UNUSED_PARAMETER") value) {}
internal var RtcState.extra2: String get() = ""; set(@Suppress("UNUSED_PARAMETER") value) {}
internal var RtcState.droppedFrames: Int get() = 0; set(@Suppress("UNUSED_PARAMETER") value) {}
internal var RtcState.framesCorrupted: Int get() = 0; set(@Suppress("UNUSED_PARAMETER") value) {}
internal var RtcState.roomType: Int get() = 0; set(@Suppress("UNUSED_PARAMETER") value) {}
