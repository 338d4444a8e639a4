/*
 * Walks the console registration screens under Robolectric: IP entry, nickname or web sign-in
 * leading to the PIN screen, and PIN entry that registers with ConsoleStandIn through
 * RegistExecuteActivity. Screens are launched directly by start with a JSON "hostsEntity" extra,
 * and useAccountService points HTTP requests at the AccountServiceStandIn. A wrong PIN must store
 * nothing and leave the PIN screen open. A right PIN must store the console's keys and close every
 * registration screen.
 */
package com.xj.psplay

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.blankj.utilcode.util.GsonUtils
import com.xj.psplay.common.database
import com.xj.psplay.regist.RegistExecuteActivity
import com.xj.psplay.standin.AccountServiceStandIn
import com.xj.psplay.standin.ConsoleStandIn
import com.xj.psplay.ui.entity.HostsEntity
import com.xj.psplay.ui.register.AddControllerActivity
import com.xj.psplay.ui.register.IPActivity
import com.xj.psplay.ui.register.PinCodeActivity
import com.xj.psplay.ui.register.RegisterNicknamePSNActivity
import com.xj.psplay.ui.utils.PSStreamConfigHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class RegistrationTest {
    private lateinit var console: ConsoleStandIn
    private lateinit var account: AccountServiceStandIn
    /**
     * Holds a HostsEntity as JSON, the form the screens read from the "hostsEntity" extra.
     */
    private val ps5 = GsonUtils.toJson(HostsEntity(hostType = "PS5", hostAddr = "127.0.0.1"))

    @Before fun setUp() {
        freshApp()
        console = ConsoleStandIn()
        account = AccountServiceStandIn().also { useAccountService(it) }
    }

    @After fun tearDown() {
        closeActivities()
        console.close()
        account.close()
    }

    /**
     * Booleans go in as boolean extras; anything else goes in as its toString(), so JSON arrives
     * as a string extra.
     */
    private inline fun <reified A : Activity> start(vararg extras: Pair<String, Any>): A {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), A::class.java)
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return launch(A::class.java, intent)
    }

    @Test fun ipRejectsEmptyAndMalformedThenGoesOnToSignIn() {
        val a = start<IPActivity>("hostsEntity" to GsonUtils.toJson(HostsEntity(hostType = "PS5")))
        val ip = a.mDataBind.editIP
        // An empty field must show the input-IP toast. The three-part "192.168.1" must show the
        // invalid-IP toast and start nothing.
        a.mDataBind.btnOK.performClick()
        idleUntil { true }
        assertEquals(a.getString(com.xj.language.R.string.psstream_str_input_ip_tips), ShadowToast.getTextOfLatestToast())
        ip.setText("192.168.1")
        a.mDataBind.btnOK.performClick()
        idleUntil { true }
        assertEquals(a.getString(com.xj.language.R.string.psstream_str_isvalid_ip), ShadowToast.getTextOfLatestToast())
        assertNull(a.nextStarted())
        ip.setText("127.0.0.1")
        a.mDataBind.btnOK.performClick()
        // A valid address starts RegisterNicknamePSNActivity, with the address copied into its
        // hostsEntity JSON.
        val next = a.nextStarted()!!
        assertEquals(RegisterNicknamePSNActivity::class.java.name, next.component!!.className)
        assertEquals("127.0.0.1", GsonUtils.fromJson(next.getStringExtra("hostsEntity"), HostsEntity::class.java).hostAddr)
    }

    @Test fun nicknameAndWebSignInBothLeadToThePin() {
        val a = start<RegisterNicknamePSNActivity>("hostsEntity" to ps5)
        // The switch becoming visible marks the screen ready for input.
        idleUntil { a.mDataBind.ivSwitch.visibility == android.view.View.VISIBLE }
        a.mDataBind.editNickname.setText("player1")
        a.mDataBind.btnOK.performClick()
        a.mDataBind.btnOK.performClick() // a second OK while waiting must not show the loader twice
        idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val pin = a.nextStarted()!!
        assertEquals(PinCodeActivity::class.java.name, pin.component!!.className)
        // Both the nickname path and the web path must hand the PIN screen this same "psn" value.
        assertEquals("AQIDBAUGBwg=", pin.getStringExtra("psn"))

        val web = a.mDataBind.webView
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://example.invalid/redirect?code=code-player1&cid=1")
        idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals("AQIDBAUGBwg=", a.nextStarted()!!.getStringExtra("psn"))
    }

    /**
     * Types the PIN, launches the RegistExecuteActivity that the PIN screen started for a result,
     * and waits until it is finishing. It then passes that result code back to the PIN screen and
     * returns it.
     */
    private fun enterPin(pin: PinCodeActivity, code: String): Int {
        pin.mDataBind.editPin.setText(code)
        pin.mDataBind.btnOK.performClick()
        val regist = shadowOf(pin).nextStartedActivityForResult
        assertEquals(RegistExecuteActivity::class.java.name, regist.intent.component!!.className)
        val regActivity = launch(RegistExecuteActivity::class.java, regist.intent)
        idleUntil { regActivity.isFinishing }
        val result = shadowOf(regActivity).resultCode
        // receiveResult delivers the result as onActivityResult would, so the PIN screen acts on
        // it.
        shadowOf(pin).receiveResult(regist.intent, result, null)
        return result
    }

    @Test fun pinRegistersWithTheConsoleAndClosesTheRegistrationScreens() {
        // AddControllerActivity and the nickname screen are opened only to check that they finish
        // together with the PIN screen.
        val add = launch(AddControllerActivity::class.java)
        val nick = start<RegisterNicknamePSNActivity>("hostsEntity" to ps5)
        val pin = start<PinCodeActivity>("hostsEntity" to ps5, "psn" to "AQIDBAUGBwg=", "broadcast" to true)

        // With a PIN the console rejects, registration returns RESULT_CANCELED, stores no host and
        // leaves the PIN screen open.
        assertEquals(Activity.RESULT_CANCELED, enterPin(pin, "87654321"))
        assertTrue(io { pin.database.registeredHostDao().getAll().blockingGet() }.isEmpty())
        assertTrue(!pin.isFinishing)

        assertEquals(Activity.RESULT_OK, enterPin(pin, "12345678"))
        val host = io { pin.database.registeredHostDao().getAll().blockingGet() }.single()
        // The console keeps the single registration it accepted. The stored host must hold the
        // same regist key bytes, and the rp key as lowercase hex.
        val (registKey, rpKey) = console.registrations.entries.single()
        assertArrayEquals(registKey.toByteArray(), host.rpRegistKey)
        // "%02x" turns each byte into two lowercase hex digits, for example byte 0x0a gives "0a",
        // to match the console's string.
        assertEquals(rpKey, host.rpKey.joinToString("") { "%02x".format(it) })
        assertEquals("a1:b2:c3:d4:e5:f6", host.serverMac)
        // The saved config's hostId is the MAC in upper case without colons, while serverMac keeps
        // the colon form.
        assertEquals("A1B2C3D4E5F6", PSStreamConfigHelper.getAllConfig().single().hostId)
        idleUntil { pin.isFinishing && nick.isFinishing && add.isFinishing }
    }
}
