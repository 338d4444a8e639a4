/*
 * Holds one streaming Session for the activity's lifetime. onCreate reads the ConnectInfo extra,
 * picks a log file named after the start time and starts the session, whose events reach onEvent
 * on the UI thread. quit (from the button, B or back) and onDestroy each call stop, so one exit
 * through quit calls it twice.
 */
package com.xj.psplay.stream

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.xiaoji.module.psstream.R
import com.xj.psplay.common.Preferences
import com.xj.psplay.lib.ConnectInfo
import com.xj.psplay.lib.ConnectedEvent
import com.xj.psplay.lib.Event
import com.xj.psplay.lib.QuitEvent
import com.xj.psplay.lib.ReportEvent
import com.xj.psplay.lib.Session
import com.xj.psplay.settings.SettingsLogsFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Streams from a registered console: opens a session with `connect_info`, shows its state, and
 * ends it on back (or B). Each session writes its events to a log file listed in the settings;
 * the reports while it runs only with verbose logging.
 */
class StreamActivity : AppCompatActivity() {
    private var session: Session? = null
    private lateinit var tvState: TextView
    private var log: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.psstream_activity_stream)
        tvState = findViewById(R.id.tvState)
        findViewById<TextView>(R.id.tvQuit).setOnClickListener { quit() }
        // Without the extra the activity closes. session then stays null, so quit and onDestroy
        // skip it.
        val info = intent.getParcelableExtra<ConnectInfo>(EXTRA_CONNECT_INFO) ?: return finish()
        // A second-resolution name in Locale.US keeps the logs page's sort by name in time order.
        log = File(SettingsLogsFragment.logsDir(this),
            SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date()) + ".log")
        tvState.setText(com.xj.language.R.string.psstream_connecting)
        // Events are forwarded through runOnUiThread, so onEvent, its view updates and its file
        // appends all run on the main thread.
        session = Session(info, resources.getInteger(R.integer.psplay_console_port)) { runOnUiThread { onEvent(it) } }
            .also { it.start() }
    }

    private fun onEvent(event: Event) {
        // Reports are written only with verbose logging on, while every other event is written
        // each time, one line per event with a millisecond timestamp.
        if (event !is ReportEvent || Preferences(this).logVerbose) log?.appendText("${System.currentTimeMillis()} $event\n")
        when (event) {
            is ConnectedEvent -> tvState.setText(com.xj.language.R.string.psstream_stream_connected)
            is ReportEvent -> tvState.text = getString(com.xj.language.R.string.psstream_stream_report, event.profile, event.seconds)
            is QuitEvent -> {
                tvState.text = getString(com.xj.language.R.string.psstream_stream_quit, event.reason)
                // The isFinishing check skips the delayed close when the activity is already
                // finishing, for example after quit.
                if (!isFinishing) window.decorView.postDelayed({ finish() }, 1500)
            }
        }
    }

    private fun quit() {
        session?.stop()
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The gamepad B button ends the stream the same way back does.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            quit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = quit()

    override fun onDestroy() {
        // Stops the session even when the activity is destroyed without going through quit.
        session?.stop()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_CONNECT_INFO = "connect_info"
    }
}
