package com.xj.cloud

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.TYMovingManager
import com.veltetro.movingrtc.epic.EpicPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.Hidy
import com.veltetro.movingrtc.epic.glamorgan.action.HidySunderer
import com.veltetro.movingrtc.epic.glamorgan.action.PeripheralInputPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.SundererPaaS
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import com.drake.net.NetConfig
import com.xj.common.user.UserManager
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standin.GameServer
import java.time.Duration

/** The game-server stand-in with the token API, and the app pointed at it, for one test. */
class CloudTestServer : AutoCloseable {
    val server = GameServer()
    val tokens get() = server.tokens

    init {
        TYMovingManager.init(RuntimeEnvironment.getApplication()).setWssConnectUrl(server.wsUrl).setServerAddress(server.httpUrl).bulid()
        NetConfig.host = server.httpUrl
        UserManager.token = USER_TOKEN
        UserManager.uid = "u1"
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    override fun close() = server.close()

    companion object {
        const val USER_TOKEN = "user-1"
    }
}

/** Runs the main looper, its clock keeping pace with real time, until [done], for at most [seconds]. */
fun waitFor(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** Presses OK on a shown confirm dialog (CommDialogFragment). */
fun confirmDialog(dialog: androidx.fragment.app.Fragment) {
    dialog.requireView().findViewById<android.view.View>(com.xj.common.R.id.comm_dialog_ok).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Gives [moving]'s session the SDK's pad input over a "hidy" stream, as EpicPaaS.bindGlState does once WebRTC
 * shows the video (its native library does not load here); returns the yamux frames it sends.
 */
fun attachHidy(moving: TYMoving): Channel<ByteArray> {
    val frames = Channel<ByteArray>(50)
    val scope = CoroutineScope(Dispatchers.IO)
    val state = StatePaaS()
    state.setHidy(HidySunderer(state, SundererPaaS(frames, Channel(20), scope, Dispatchers.IO), scope, Dispatchers.IO))
    state.addReadyFeature("hidy")
    val paas = TYMoving::class.java.getDeclaredField("epicContext").apply { isAccessible = true }.get(moving)
    EpicPaaS::class.java.getDeclaredField("peripheralInput").apply { isAccessible = true }
        .set(paas, PeripheralInputPaaS(state, scope, Dispatchers.IO, RuntimeEnvironment.getApplication()))
    return frames
}

/** Waits until [frames] carry a controller report (0x61, in three 6-byte parts) with [button] held. */
fun awaitControllerReport(frames: Channel<ByteArray>, button: Hidy.XboxButton) {
    val sent = mutableListOf<Int>()
    waitFor {
        frames.tryReceive().getOrNull()?.let { frame -> sent += frame.drop(12).map { it.toInt() and 0xff } }
        (0..sent.size - 24).any { i -> sent.subList(i, i + 3) == listOf(1, 2, 0x61) &&
            ((sent[i + 22] shl 8) or sent[i + 23]) and button.value.toInt() != 0 }
    }
}
