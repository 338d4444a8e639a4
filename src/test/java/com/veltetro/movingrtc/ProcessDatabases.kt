package com.veltetro.movingrtc

import androidx.room.RoomDatabase
import com.veltetro.movingrtc.db.RtcStateDatabase
import com.veltetro.movingrtc.db.SpeedTurnDatabase

/** The SDK keeps one database of each kind per process; each test's app gets fresh files, so they are closed and dropped. */
fun closeProcessDatabases() {
    for (type in listOf(RtcStateDatabase::class.java, SpeedTurnDatabase::class.java)) {
        val field = type.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as RoomDatabase?)?.close()
        field.set(null, null)
    }
}
