// Stand-in for the remote-play stream engine (the native library that decodes the console's video
// and sends the controller). A plain session: it opens the session with the console using the
// keys of the registration, reports while it runs, and quits when asked or when the console
// refuses it. No video is decoded.
package com.xj.psplay.lib

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

sealed class Event
object ConnectedEvent : Event()
data class ReportEvent(val seconds: Int, val profile: String) : Event()
data class QuitEvent(val reason: String) : Event()

class Session(private val connectInfo: ConnectInfo, private val port: Int, private val onEvent: (Event) -> Unit) {
    private val client = OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS).build()
    private val base = "http://${connectInfo.host}:$port/" + if (connectInfo.ps5) "sie/ps5/rp/sess/" else "sce/rp/sess/"
    @Volatile private var running = false
    @Volatile private var quitSent = false

    private fun post(path: String, vararg headers: Pair<String, String>) = client.newCall(
        Request.Builder().url(base + path).post("".toRequestBody("text/plain".toMediaType()))
            .apply { headers.forEach { header(it.first, it.second) } }.build()
    ).execute().use { it.code }

    private val keyHeaders = arrayOf(
        "RP-Registkey" to connectInfo.registKey.decodeToString().trimEnd('\u0000'),
        "RP-Key" to connectInfo.morning.joinToString("") { "%02x".format(it) }
    )

    fun start() {
        running = true
        thread(isDaemon = true, name = "psplay-session") {
            val code = runCatching { post("init", *keyHeaders) }.getOrElse { onEvent(QuitEvent(it.toString())); return@thread }
            if (code != 200) {
                running = false
                onEvent(QuitEvent("session refused ($code)"))
                return@thread
            }
            onEvent(ConnectedEvent)
            var seconds = 0
            while (running) {
                Thread.sleep(1000)
                if (running) onEvent(ReportEvent(++seconds, connectInfo.videoProfile.toString()))
            }
        }
    }

    fun stop() {
        if (!running || quitSent) return
        running = false
        quitSent = true
        thread(isDaemon = true) {
            runCatching { post("ctrl", *keyHeaders, "RP-Ctrl" to "quit") }
            onEvent(QuitEvent("stopped"))
        }
    }
}
