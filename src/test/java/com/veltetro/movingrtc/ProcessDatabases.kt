package com.veltetro.movingrtc

import android.os.Looper
import androidx.room.RoomDatabase
import com.veltetro.movingrtc.db.RtcStateDatabase
import com.veltetro.movingrtc.db.SpeedTurnDatabase
import org.robolectric.Shadows.shadowOf

/** The SDK keeps one database of each kind per process; each test's app gets fresh files, so they are closed and dropped. */
fun closeProcessDatabases() {
    for (type in listOf(RtcStateDatabase::class.java, SpeedTurnDatabase::class.java)) {
        val field = type.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as RoomDatabase?)?.close()
        field.set(null, null)
    }
}

/** Runs the main looper until [condition] holds; false once [timeoutMs] has passed. */
fun waitFor(timeoutMs: Long = 8000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(20)
    }
    return false
}
