package com.veltetro.movingrtc

import com.veltetro.movingrtc.db.SpeedState

// The names RTCSpeedManager reads and writes on a SpeedState row, on the table's columns.

/** The Speed value of the cached measurement. */
internal var SpeedState.value: Int
    get() = speedState
    set(value) { speedState = value }

/** Data centres measured so far (compared with expectCount). */
internal var SpeedState.speedCount: Int
    get() = actualCount
    set(value) { actualCount = value }

/** When the measurement was stored (ms). */
internal var SpeedState.timestamp: Long?
    get() = dataCreationTime
    set(value) { dataCreationTime = value }

/** Days the measurement stays valid; -1 keeps it for ever. */
internal var SpeedState.expireDays: Long?
    get() = expirationTime
    set(value) { expirationTime = value ?: -1 }

/** The manager's base time has no column: it is not stored with the row. */
internal var SpeedState.baseTime: Long
    get() = 0L
    set(@Suppress("UNUSED_PARAMETER") value) {}
