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

/** The value of [of]'s private field [name]: the SDK keeps the seams these tests need private. */
@Suppress("UNCHECKED_CAST")
fun <T> field(name: String, of: Any): T = of.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(of) as T

/** A state whose ready "hidy" stream sends its yamux frames to [frames]. */
fun hidyState(frames: Channel<ByteArray>, scope: CoroutineScope = CoroutineScope(Dispatchers.IO)) = StatePaaS().apply {
    setHidy(HidySunderer(this, SundererPaaS(frames, Channel(Channel.UNLIMITED), scope, Dispatchers.IO), scope, Dispatchers.IO))
    addReadyFeature("hidy")
}

/**
 * Gives [moving]'s session the SDK's pad input over a "hidy" stream that sends its yamux frames to [frames], as
 * EpicPaaS.bindGlState does once WebRTC shows the video (its native library does not load here).
 */
fun attachHidy(moving: TYMoving, frames: Channel<ByteArray> = Channel(Channel.UNLIMITED)): PeripheralInputPaaS {
    val scope = CoroutineScope(Dispatchers.IO)
    val paas: Any = field("epicContext", moving)
    return PeripheralInputPaaS(hidyState(frames, scope), scope, Dispatchers.IO, RuntimeEnvironment.getApplication()).also { input ->
        paas.javaClass.getDeclaredField("peripheralInput").apply { isAccessible = true }.set(paas, input)
    }
}
