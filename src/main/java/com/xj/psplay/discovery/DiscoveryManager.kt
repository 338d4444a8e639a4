/*
 * Runs console discovery on the local network and exposes the found consoles as LiveData. resume,
 * pause, setActive and dispose all go through update, which opens one socket, starts a daemon
 * thread reading answers from it and schedules search on the single executor thread. update closes
 * all of them again once the manager is not both active and resumed. search sends the probes and
 * ages out silent consoles, while receive parses each answer with parseResponse and stores it with
 * its arrival time. Both change the shared hosts map under its lock and post a fresh list of its
 * values.
 */
package com.xj.psplay.discovery

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.Utils
import com.xj.psplay.lib.DiscoveryHost
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Finds consoles on the LAN: a search datagram is sent every second to the discovery address on
 * the PS4 and PS5 ports while discovery is both active and resumed; each console answers with its
 * state ("200 Ok" ready, "620 Server Standby") and its fields as "key:value" lines. A console that
 * has not answered for [HOST_TIMEOUT_MS] is dropped from the list.
 */
class DiscoveryManager(
    private val address: String = discoveryAddress,
    private val ports: IntArray = discoveryPorts
) {
    /**
     * Holds an empty list until the first answer. Posts come from the receive thread and the
     * executor, which is why publish uses postValue.
     */
    private val _discoveredHosts = MutableLiveData<List<DiscoveryHost>>(emptyList())
    val discoveredHosts: LiveData<List<DiscoveryHost>> get() = _discoveredHosts

    /**
     * Keyed by host id, else by address. The value pairs the latest answer with its arrival time
     * in milliseconds. LinkedHashMap keeps first-seen order, so a console that answers again keeps
     * its place in the published list.
     */
    private val hosts = LinkedHashMap<String, Pair<DiscoveryHost, Long>>()
    /**
     * One thread runs both the periodic search and the wakeups, so the two never overlap.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var socket: DatagramSocket? = null
    private var searchTask: ScheduledFuture<*>? = null
    /**
     * Starts true, so discovery runs as soon as resume is called.
     */
    private var active = true
    private var resumed = false

    fun resume() {
        resumed = true
        update()
    }

    fun pause() {
        resumed = false
        update()
    }

    /** Inactive clears the list; turning it back on starts a fresh search. */
    fun setActive(active: Boolean) {
        this.active = active
        if (!active) synchronized(hosts) {
            hosts.clear()
            _discoveredHosts.postValue(emptyList())
        }
        update()
    }

    /**
     * Synchronized so that two callers cannot both see searchTask null and open two sockets. It
     * acts only on a change: it starts a run when there is no task, stops one when there is a
     * task, and otherwise does nothing.
     */
    @Synchronized
    private fun update() {
        val run = active && resumed
        if (run && searchTask == null) {
            // Each run gets a fresh socket, and the search and receive for that run are both bound
            // to it.
            val s = DatagramSocket().also { socket = it }
            // Daemon, so a thread blocked in receive does not keep the process alive.
            Thread({ receive(s) }, "psplay-discovery").apply { isDaemon = true }.start()
            // The initial delay of 0 sends the first probe at once. A fixed delay means a slow
            // send pushes the next probe back rather than piling probes up.
            searchTask = executor.scheduleWithFixedDelay({ search(s) }, 0, 1, TimeUnit.SECONDS)
        } else if (!run && searchTask != null) {
            // cancel(false) lets a probe already running finish. Closing the socket then makes the
            // blocked receive throw, and its thread exits.
            searchTask?.cancel(false)
            searchTask = null
            socket?.close()
            socket = null
        }
    }

    private fun search(s: DatagramSocket) {
        val target = InetAddress.getByName(address)
        s.broadcast = target.address.all { it == 0xff.toByte() }
        ports.forEachIndexed { i, port ->
            val msg = "SRCH * HTTP/1.1\ndevice-discovery-protocol-version:${PROTOCOL_VERSIONS[i.coerceAtMost(1)]}\n"
            // A failed send is logged, and the remaining ports are still tried.
            runCatching { s.send(DatagramPacket(msg.toByteArray(), msg.length, target, port)) }
                .onFailure { Log.w(TAG, "search $address:$port: $it") }
        }
        val now = System.currentTimeMillis()
        synchronized(hosts) {
            // Expiry runs after each probe, and publish runs only if something was removed.
            // Example: last answer at t=0 with probes each second. At t=3000 the gap is not over
            // 3000, so the console stays; at t=4000 it is dropped.
            if (hosts.values.removeAll { now - it.second > HOST_TIMEOUT_MS }) publish()
        }
    }

    /**
     * Runs on its own thread until the socket is closed. One 2048-byte buffer is reused, and each
     * answer is decoded into a String before the next receive overwrites it.
     */
    private fun receive(s: DatagramSocket) {
        val buf = ByteArray(2048)
        while (!s.isClosed) {
            val packet = DatagramPacket(buf, buf.size)
            try {
                s.receive(packet)
            } catch (e: SocketException) {
                // Closing the socket from update unblocks receive with this exception, which ends
                // the thread.
                break
            }
            // The address comes from the packet's sender, not from the answer text. Text that is
            // not a status reply yields null and is skipped.
            val host = parseResponse(String(packet.data, 0, packet.length), packet.address.hostAddress)
                ?: continue
            synchronized(hosts) {
                // Checked inside the same lock that setActive clears under, so an answer that
                // arrives after turning inactive is dropped rather than re-added.
                if (active) {
                    // A later answer from the same console replaces the earlier one and refreshes
                    // its time.
                    hosts[host.hostId ?: host.hostAddr ?: ""] = host to System.currentTimeMillis()
                    publish()
                }
            }
        }
    }

    /**
     * Both callers hold the hosts lock. Mapping builds a new list, so observers never hold the
     * live map.
     */
    private fun publish() = _discoveredHosts.postValue(hosts.values.map { it.first })

    /**
     * Wakes a console in standby; the credential is the registration key read as a hex number.
     */
    fun sendWakeup(host: String, registKey: ByteArray, isPS5: Boolean) {
        // Runs on the executor, so the name lookup and the send stay off the caller's thread; the
        // task queues behind any probe in progress.
        executor.execute {
            // Trailing NUL bytes are cut and the rest is parsed as base 16, so for example "ff"
            // gives 255. Text that is not hex throws here and ends the task before anything is
            // sent. toULong keeps a value with the top bit set from printing as negative in the
            // message.
            val credential = java.lang.Long.parseUnsignedLong(
                registKey.decodeToString().trimEnd('\u0000'), 16
            ).toULong()
            val version = PROTOCOL_VERSIONS[if (isPS5) 1 else 0]
            val msg = "WAKEUP * HTTP/1.1\nclient-type:vr\nauth-type:R\nmodel:w\napp-type:r\n" +
                "user-credential:$credential\ndevice-discovery-protocol-version:$version\n"
            runCatching {
                // Uses its own socket, closed by use, so a wakeup works whether or not discovery
                // is running.
                DatagramSocket().use {
                    it.send(DatagramPacket(msg.toByteArray(), msg.length, InetAddress.getByName(host),
                        ports[if (isPS5) 1 else 0]))
                }
            }.onFailure { Log.w(TAG, "wakeup $host: $it") }
        }
    }

    /**
     * Stops the search first, then the executor. A wakeup already queued still runs, but the
     * executor rejects later sendWakeup calls.
     */
    fun dispose() {
        resumed = false
        update()
        executor.shutdown()
    }

    companion object {
        private const val TAG = "DiscoveryManager"
        const val HOST_TIMEOUT_MS = 3000L
        /** PS4 then PS5. */
        private val PROTOCOL_VERSIONS = arrayOf("00020020", "00030010")

        /** Where the search goes: a setting (res/values/config_psplay.xml), 127.0.0.1 in runs. */
        var discoveryAddress: String = runCatching {
            // Resolved when the companion is first used; if the resource lookup throws, the
            // loopback fallback is used instead.
            Utils.getApp().getString(com.xiaoji.module.psstream.R.string.psplay_discovery_address)
        }.getOrDefault("127.0.0.1")

        /**
         * Same fallback rule. Order matters: index 0 goes with the first protocol version and with
         * wakeups where isPS5 is false, and index 1 with the rest.
         */
        var discoveryPorts: IntArray = runCatching {
            Utils.getApp().resources.getIntArray(com.xiaoji.module.psstream.R.array.psplay_discovery_ports)
        }.getOrDefault(intArrayOf(987, 9302))

        /**
         * The first line must be an HTTP status line. For example, "HTTP/1.1 620 Server Standby"
         * gives STANDBY, and any code other than 200 or 620 gives UNKNOWN. Each later line is
         * split at its first colon, and lines with no colon or a leading colon are ignored. A
         * repeated key keeps its last value, and a missing or non-numeric host-request-port
         * becomes 0.
         */
        fun parseResponse(text: String, addr: String?): DiscoveryHost? {
            // Trimming \r makes CRLF answers parse the same as LF ones.
            val lines = text.split('\n').map { it.trim('\r') }
            val status = lines.firstOrNull()?.split(' ', limit = 3) ?: return null
            if (status.size < 2 || !status[0].startsWith("HTTP/")) return null
            val state = when (status[1]) {
                "200" -> DiscoveryHost.State.READY
                "620" -> DiscoveryHost.State.STANDBY
                else -> DiscoveryHost.State.UNKNOWN
            }
            val f = lines.drop(1).mapNotNull { l ->
                l.indexOf(':').takeIf { it > 0 }?.let { l.substring(0, it) to l.substring(it + 1) }
            }.toMap()
            return DiscoveryHost(
                state, f["host-request-port"]?.toIntOrNull() ?: 0, addr, f["system-version"],
                f["device-discovery-protocol-version"], f["host-name"], f["host-type"],
                f["host-id"], f["running-app-titleid"], f["running-app-name"]
            )
        }
    }
}

/**
 * The console's MAC ("aa:bb:cc:dd:ee:ff") from its host id (the MAC as 12 hex digits).
 */
fun getServerMac(host: DiscoveryHost): String? =
    host.hostId?.takeIf { it.length == 12 }?.lowercase()?.chunked(2)?.joinToString(":")
