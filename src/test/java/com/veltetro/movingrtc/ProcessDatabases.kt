package com.veltetro.movingrtc

import android.os.Looper
import androidx.room.RoomDatabase
import com.veltetro.movingrtc.db.RtcStateDatabase
import com.veltetro.movingrtc.db.SpeedTurnDatabase
import com.veltetro.movingrtc.epic.glamorgan.action.HidySunderer
import com.veltetro.movingrtc.epic.glamorgan.action.PeripheralInputPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.SundererPaaS
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import org.robolectric.RuntimeEnvironment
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

/**
 * Gives [moving]'s session the SDK's pad input over a "hidy" stream that sends its yamux frames to [frames], as
 * EpicPaaS.bindGlState does once WebRTC shows the video (its native library does not load here).
 */
fun attachHidy(moving: TYMoving, frames: Channel<ByteArray> = Channel(Channel.UNLIMITED)): PeripheralInputPaaS {
    val scope = CoroutineScope(Dispatchers.IO)
    val state = StatePaaS()
    state.setHidy(HidySunderer(state, SundererPaaS(frames, Channel(Channel.UNLIMITED), scope, Dispatchers.IO), scope, Dispatchers.IO))
    state.addReadyFeature("hidy")
    val paas = TYMoving::class.java.getDeclaredField("epicContext").apply { isAccessible = true }.get(moving)
    return PeripheralInputPaaS(state, scope, Dispatchers.IO, RuntimeEnvironment.getApplication()).also { input ->
        paas.javaClass.getDeclaredField("peripheralInput").apply { isAccessible = true }.set(paas, input)
    }
}
