// Stand-in for a game console on the LAN (remote play), on 127.0.0.1:
// - discovery (UDP): answers "SRCH" with "200 Ok" (ready) or "620 Server Standby" and its fields;
//   "WAKEUP" with the credential of a key it handed out turns it ready;
// - registration (HTTP POST .../rgst or .../regist): the right PIN gets fresh keys (regist key,
//   rp key, MAC, nickname), a wrong one is refused with 403;
// - stream session (HTTP POST .../sess/init, .../sess/ctrl): accepted only with a key pair it
//   handed out while ready; ctrl "quit" ends it.
package com.xj.psplay.standin

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import kotlin.concurrent.thread

class ConsoleStandIn(
    val hostType: String = "PS5",
    val hostName: String = "PS5-StandIn",
    val mac: String = "a1b2c3d4e5f6",
    val pin: Int = 12345678,
    standby: Boolean = false,
    discoveryPort: Int = if (hostType == "PS5") 9302 else 987,
    consolePort: Int = 9295
) : AutoCloseable {
    @Volatile var standby = standby
    /** regist key (hex) -> rp key (hex) of every registration made. */
    val registrations = mutableMapOf<String, String>()
    @Volatile var runningSessions = 0
    @Volatile var wakeups = 0

    private val udp = DatagramSocket(null).apply {
        reuseAddress = true
        bind(InetSocketAddress(InetAddress.getByName("127.0.0.1"), discoveryPort))
    }
    private val http = MiniHttpServer(consolePort, ::handle)
    private val random = SecureRandom()

    init {
        thread(isDaemon = true, name = "standin-console-udp") {
            val buf = ByteArray(2048)
            while (!udp.isClosed) {
                val p = DatagramPacket(buf, buf.size)
                if (runCatching { udp.receive(p) }.isFailure) break
                val msg = String(p.data, 0, p.length)
                val fields = fields(msg)
                when {
                    msg.startsWith("SRCH") -> {
                        // system-version is always 09000000 here, whereas a real console reports
                        // the version of its installed system software.
                        val reply = (if (this.standby) "HTTP/1.1 620 Server Standby\n" else "HTTP/1.1 200 Ok\n") +
                            "host-id:${mac.uppercase()}\nhost-type:$hostType\nhost-name:$hostName\n" +
                            "host-request-port:$consolePort\nsystem-version:09000000\n" +
                            "device-discovery-protocol-version:${fields["device-discovery-protocol-version"]}\n"
                        udp.send(DatagramPacket(reply.toByteArray(), reply.length, p.address, p.port))
                    }
                    msg.startsWith("WAKEUP") -> {
                        val credential = fields["user-credential"]?.toULongOrNull()
                        if (registrations.keys.any { it.toULong(16) == credential }) {
                            wakeups++
                            this.standby = false
                        }
                    }
                }
            }
        }
    }

    private fun fields(text: String) = text.lines().mapNotNull { l ->
        l.indexOf(':').takeIf { it > 0 }?.let { l.substring(0, it).trim().lowercase() to l.substring(it + 1).trim() }
    }.toMap()

    private fun hex(n: Int) = ByteArray(n).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun handle(r: MiniHttpServer.Request): MiniHttpServer.Response {
        val f = fields(r.body) + r.headers
        return when {
            r.path.endsWith("/rgst") || r.path.endsWith("/regist") -> {
                // The account id and PIN are read as plain text from the body fields and headers,
                // whereas a real console's registration body is encrypted with a key derived from
                // the PIN.
                val account = f["np-accountid"]?.let { runCatching { Base64.getDecoder().decode(it) }.getOrNull() }
                if (account == null || account.isEmpty()) return MiniHttpServer.Response(400, "RP-Regist-Error: account\n")
                if (f["pin"]?.toIntOrNull() != pin) return MiniHttpServer.Response(403, "RP-Regist-Error: 80108b09\n")
                val registKey = hex(4)
                val rpKey = hex(16)
                synchronized(registrations) { registrations[registKey] = rpKey }
                MiniHttpServer.Response(200,
                    "AP-Ssid:$hostName\n$hostType-Mac:$mac\n$hostType-RegistKey:$registKey\n" +
                        "$hostType-Nickname:$hostName\nRP-KeyType:2\nRP-Key:$rpKey\n")
            }
            r.path.endsWith("/sess/init") -> {
                val key = f["rp-registkey"]
                when {
                    standby -> MiniHttpServer.Response(503, "RP-Application-Reason: standby\n")
                    key == null || registrations[key] == null || registrations[key] != f["rp-key"] ->
                        MiniHttpServer.Response(403, "RP-Application-Reason: 80108b10\n")
                    else -> { runningSessions++; MiniHttpServer.Response(200, "RP-Nonce:${hex(16)}\n") }
                }
            }
            r.path.endsWith("/sess/ctrl") -> {
                if (f["rp-ctrl"] == "quit" && runningSessions > 0) runningSessions--
                MiniHttpServer.Response(200)
            }
            else -> MiniHttpServer.Response(404)
        }
    }

    override fun close() {
        udp.close()
        http.close()
    }
}
