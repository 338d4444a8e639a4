/*
 * Runs one registration attempt from a RegistInfo extra. onCreate starts a worker thread that
 * calls regist and hands the outcome back to the UI thread. regist POSTs a plain-text form to the
 * console's HTTP port, reads "key:value" lines from the answer, turns them into a RegisteredHost
 * and then stores it in the database and saves a home entry. Any exception, a 403 included,
 * becomes the failure message, which is shown for 1.5 seconds.
 */
package com.xj.psplay.regist

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.drake.channel.sendEvent
import com.xiaoji.module.psstream.R
import com.xj.psplay.common.RegisteredHost
import com.xj.psplay.common.database
import com.xj.psplay.lib.RegistInfo
import com.xj.psplay.ui.entity.HostsEntity
import com.xj.psplay.ui.event.RegisterSuccessEvent
import com.xj.psplay.ui.utils.PSStreamConfigHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Registers with the console: sends the account id and the PIN the console shows, keeps the keys
 * it hands out as a [RegisteredHost], saves the console for the home list, then returns RESULT_OK
 * and sends [RegisterSuccessEvent] so the registration screens close. A refusal returns
 * RESULT_CANCELED so the PIN can be entered again.
 */
class RegistExecuteActivity : AppCompatActivity() {
    private lateinit var tvState: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.psstream_activity_regist_execute)
        tvState = findViewById(R.id.tvState)
        // Without the extra there is nothing to register, so the screen closes with the default
        // result.
        val info = intent.getParcelableExtra<RegistInfo>(EXTRA_REGIST_INFO)
        if (info == null) {
            finish()
            return
        }
        tvState.setText(com.xj.language.R.string.psstream_regist_running)
        // StreamActivity reads the same resource, so registration and streaming reach the same
        // port.
        val port = resources.getInteger(R.integer.psplay_console_port)
        thread(name = "psplay-regist") {
            // Network, parsing and database errors are all caught alike, and the exception's
            // message becomes the failure text.
            val result = runCatching { regist(info, port) }
            runOnUiThread {
                result.onSuccess {
                    setResult(Activity.RESULT_OK)
                    sendEvent(RegisterSuccessEvent())
                    finish()
                }.onFailure {
                    tvState.text = getString(com.xj.language.R.string.psstream_regist_failed, it.message)
                    setResult(Activity.RESULT_CANCELED)
                    // The delay leaves the failure message readable before the screen closes.
                    window.decorView.postDelayed({ finish() }, 1500)
                }
            }
        }
    }

    private fun regist(info: RegistInfo, port: Int): RegisteredHost {
        val ps5 = info.target.isPS5()
        // The PIN is zero-padded to eight digits, so 1234 is sent as 00001234. RP-Version carries
        // the target's number.
        val body = "Np-AccountId:" + Base64.encodeToString(info.psnAccountId ?: ByteArray(0), Base64.NO_WRAP) +
            "\nNp-OnlineId:" + (info.psnOnlineId ?: "") + "\nPIN:" + "%08d".format(info.pin) +
            "\nRP-Version:" + info.target.value + "\n"
        // The request path depends on whether the target is the newer generation.
        val url = "http://${info.host}:$port/" + if (ps5) "sie/ps5/rp/sess/rgst" else "sce/rp/regist"
        // A new client per attempt with 5-second connect and read timeouts, so an unreachable
        // console fails the attempt instead of blocking the thread indefinitely.
        val client = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build()
        val (code, text) = client.newCall(
            Request.Builder().url(url).post(body.toRequestBody("text/plain".toMediaType())).build()
        ).execute().use { it.code to it.body!!.string() }
        // Same key:value split as discovery, but with both sides trimmed.
        val fields = text.lines().mapNotNull { l ->
            l.indexOf(':').takeIf { it > 0 }?.let { l.substring(0, it).trim() to l.substring(it + 1).trim() }
        }.toMap()
        // A 403 gets its own message, which asks for the PIN again.
        if (code == 403) throw IllegalStateException(getString(com.xj.language.R.string.psstream_regist_pin_wrong))
        // Any other status besides 200 fails with the console's RP-Regist-Error value, or with
        // "HTTP <code>" when that field is absent.
        check(code == 200) { fields["RP-Regist-Error"] ?: "HTTP $code" }
        val prefix = if (ps5) "PS5" else "PS4"
        // getValue throws when a field is missing, which fails the registration like any other
        // error.
        val mac = fields.getValue("$prefix-Mac").lowercase()
        // The MAC becomes colon-separated pairs, for example "AABBCCDDEEFF" gives
        // "aa:bb:cc:dd:ee:ff". The regist key is kept as the bytes of its text, while RP-Key is
        // decoded two hex digits per byte, so "0a1b" gives 0x0a, 0x1b.
        val host = RegisteredHost(
            target = info.target,
            serverMac = mac.chunked(2).joinToString(":"),
            serverNickname = fields["$prefix-Nickname"],
            rpRegistKey = fields.getValue("$prefix-RegistKey").toByteArray(),
            rpKey = fields.getValue("RP-Key").chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        )
        // Runs on the worker thread, so the database insert does not block the UI.
        database.registeredHostDao().insert(host)
        // The home entry keeps the address used for registration and, as host id, the upper-case
        // MAC without colons.
        PSStreamConfigHelper.saveConfig(
            HostsEntity(
                state = "UNKNOWN", hostAddr = info.host, hostName = host.serverNickname,
                hostType = prefix, hostId = mac.uppercase()
            )
        )
        return host
    }

    companion object {
        const val EXTRA_REGIST_INFO = "regist_info"
    }
}
