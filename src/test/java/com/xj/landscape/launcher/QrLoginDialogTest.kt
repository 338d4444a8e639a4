/*
 * Drives QrLoginDialog under Robolectric against a local WechatSignInStandIn server. The tests
 * check that the code appears and a scan signs the user in and closes the dialog, that closing the
 * dialog ends the background sign-in thread, and that a D-pad left press hides the code for about
 * a second. Before each test, both SdkConfig.Wechat.apiHost and DiffDevOAuthFactory.host point at
 * the server and UserManager.uid is cleared; afterwards, the pending auth is stopped before the
 * server.
 */
package com.xj.landscape.launcher

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.xj.common.config.SdkConfig
import com.xj.common.user.UserManager
import com.xj.landscape.launcher.ui.dialog.QrLoginDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.wechat.DiffDevOAuthFactory
import standin.wechat.WechatSignInStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QrLoginDialogTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server here, and
     * stop() ends it.
     */
    private val server = WechatSignInStandIn().start()

    @Before fun pointAtStandIn() {
        SdkConfig.Wechat.apiHost = server.baseUrl
        DiffDevOAuthFactory.host = server.baseUrl
        // The uid is cleared so that the "signed in" wait can pass only after this test's scan.
        UserManager.uid = ""
    }

    @After fun stop() {
        // Ends any pending sign-in before its server goes away.
        DiffDevOAuthFactory.getDiffDevOAuth().stopAuth()
        server.stop()
    }

    /**
     * Polls at most 200 times, idling the main looper and then sleeping 25 ms between checks. That
     * gives roughly 5 s (200 × 25 ms) before it throws with the label.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out: $what")
    }

    private fun open(): QrLoginDialog {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // One idle pass lets the dialog's fragment transaction run before callers read its
        // binding.
        return QrLoginDialog.showInActivity(activity).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test fun scannedCodeSignsTheUserIn() {
        val dialog = open()
        // A non-null drawable marks the QR image as loaded, which must come before the scan.
        waitFor("QR code shown") { dialog.binding.ivQrWechat.drawable != null }
        assertTrue(server.scan())
        waitFor("signed in") { UserManager.uid.isNotEmpty() }
        // The uid handed out after the scan is expected to start with "o".
        assertTrue(UserManager.uid.startsWith("o"))
        waitFor("dialog closed") { !dialog.isAdded }
    }

    @Test fun closingStopsThePendingSignIn() {
        val dialog = open()
        waitFor("QR code shown") { dialog.binding.ivQrWechat.drawable != null }
        dialog.dismissDialog()
        // The sign-in thread is found by its name, "diffdev-oauth". The wait passes once no live
        // thread has that name.
        waitFor("sign-in stopped") { Thread.getAllStackTraces().keys.none { it.name == "diffdev-oauth" } }
    }

    @Test fun leftTabHidesTheCodeForASecond() {
        val dialog = open()
        var switched = false
        dialog.setDismissListener { switched = true }
        // The key goes straight to clTabs. It must both hide the code at once and call the dismiss
        // listener.
        dialog.binding.clTabs.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(View.GONE, dialog.binding.ivQrWechat.visibility)
        assertTrue(switched)
        // Advances the looper clock by 1100 ms, just past the one-second hide, before waiting for
        // the code to show again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        waitFor("code back") { dialog.binding.ivQrWechat.visibility == View.VISIBLE }
    }
}
