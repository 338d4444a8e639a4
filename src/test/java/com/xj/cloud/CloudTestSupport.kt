package com.xj.cloud

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.veltetro.movingrtc.TYMovingManager
import com.veltetro.movingrtc.epic.glamorgan.action.Hidy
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

/** Waits until [frames] carry a controller report (0x61, in three 6-byte parts) with all [buttons] held, or with none of them if not [held]. */
fun awaitControllerReport(frames: Channel<ByteArray>, vararg buttons: Hidy.XboxButton, held: Boolean = true) {
    val mask = buttons.fold(0) { m, b -> m or b.value.toInt() }
    val sent = mutableListOf<Int>()
    waitFor {
        frames.tryReceive().getOrNull()?.let { frame -> sent += frame.drop(12).map { it.toInt() and 0xff } }
        (0..sent.size - 24).any { i -> sent.subList(i, i + 3) == listOf(1, 2, 0x61) &&
            ((sent[i + 22] shl 8) or sent[i + 23]) and mask == (if (held) mask else 0) }
    }
}
