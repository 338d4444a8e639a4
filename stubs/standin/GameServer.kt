package standin

import org.msgpack.core.MessagePack
import org.msgpack.value.Value
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Stands in for the cloud game server (signalling websocket + HTTP), on 127.0.0.1.
 *
 * Websocket (any path, e.g. `ws://127.0.0.1:<port>/session?sessionId=..`): reads the binary msgpack
 * maps `{n, s, p}` the SDK sends and replies `{rn, s, c, r}` (or `{rn, s, c, e}` on refusal) for the
 * same `s`; pushes use `{n, s: 0, p}`. What it answers:
 * - `a` (auth): accepted when `p.token` is in [acceptedTokens], else refused (c 401);
 * - `tsg` (try start): with [queueLength] players ahead, the reply holds the queue position, then
 *   one `qu` push per position every [queueStepMillis] and a `csg` push with the claimed server id;
 *   with none ahead the reply holds the claimed server id;
 * - `eq` (exit queue): takes the player out of the queue, so no more `qu` or `csg` come;
 * - `dcl` (datacenter list, empty), `dsg` (start game on a claimed server: its id and an empty turn;
 *   refused for any other id), `rg` (renew: the deadline of the renew token that [tokens] issued;
 *   refused for any other token), `stg` (stop game); anything else is acknowledged (c 0).
 * - [stopSession] pushes `fs` (forced stop) with a code and reason.
 * HTTP: `POST /metrics/rtc` stores the body in [statsUploads]; the cloud token API is [tokens]; more
 * routes go in [routes].
 * Everything received is kept in [received] (function name and params as text).
 */
class GameServer(port: Int = 0) : AutoCloseable {
    private val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = server.localPort
    val wsUrl: String get() = "ws://127.0.0.1:$port/"
    val httpUrl: String get() = "http://127.0.0.1:$port/"

    val acceptedTokens: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    @Volatile var queueLength = 0
    @Volatile var queueStepMillis = 100L
    val received = CopyOnWriteArrayList<Pair<String, String>>()
    val statsUploads = CopyOnWriteArrayList<String>()
    /** HTTP routes "METHOD /path" -> handler(body) returning (status, json) */
    val routes = java.util.concurrent.ConcurrentHashMap<String, (String) -> Pair<Int, String>>()

    private val sockets = CopyOnWriteArrayList<Socket>()
    private val nextServerId = AtomicLong(1000)
    private val claimedServers: MutableSet<Long> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    private val queues = java.util.concurrent.ConcurrentHashMap<Any, Thread>()
    /** The deadline (seconds) of each renew token the token API issued. */
    val renewDeadlines = java.util.concurrent.ConcurrentHashMap<String, Int>()
    /** The token API the cloud screens call (auth/start/renew tokens, play time). */
    val tokens = CloudTokenApi(this)

    init {
        routes["POST /metrics/rtc"] = { body -> statsUploads.add(body); 200 to "{\"code\":0}" }
        Thread({ acceptLoop() }, "game-server-stand-in").apply { isDaemon = true }.start()
    }

    private fun acceptLoop() {
        while (!server.isClosed) {
            val socket = try { server.accept() } catch (e: Exception) { return }
            sockets.add(socket)
            Thread({ serve(socket) }, "game-server-conn").apply { isDaemon = true }.start()
        }
    }

    private fun serve(socket: Socket) = try {
        socket.use {
            val input = DataInputStream(socket.getInputStream())
            val head = readHead(input)
            val lines = head.split("\r\n")
            val headers = lines.drop(1).filter { ':' in it }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val key = headers["sec-websocket-key"]
            if (key != null) webSocket(socket, input, key) else http(socket.getOutputStream(), input, lines[0], headers)
        }
    } catch (_: Exception) {
    } finally {
        sockets.remove(socket)
    }

    private fun readHead(input: InputStream): String {
        val out = ByteArrayOutputStream()
        var last4 = 0
        while (last4 != 0x0d0a0d0a) {
            val b = input.read()
            if (b < 0) break
            out.write(b)
            last4 = (last4 shl 8) or b
        }
        return out.toString("UTF-8")
    }

    private fun http(out: OutputStream, input: DataInputStream, requestLine: String, headers: Map<String, String>) {
        val body = ByteArray(headers["content-length"]?.toInt() ?: 0).also { input.readFully(it) }
        val parts = requestLine.split(" ")
        val path = parts.getOrElse(1) { "/" }.substringBefore('?')
        val (status, json) = routes["${parts[0]} $path"]?.invoke(String(body)) ?: (404 to "{}")
        val bytes = json.toByteArray()
        out.write(("HTTP/1.1 $status X\r\nContent-Type: application/json\r\nContent-Length: ${bytes.size}\r\n" +
            "Connection: close\r\n\r\n").toByteArray())
        out.write(bytes)
        out.flush()
    }

    // ---- websocket (RFC 6455) ----
    private inner class Connection(val socket: Socket) {
        fun send(map: Map<String, Any?>) = synchronized(this) {
            val payload = pack(map)
            val out = socket.getOutputStream()
            out.write(0x82)
            when {
                payload.size < 126 -> out.write(payload.size)
                payload.size < 65536 -> { out.write(126); out.write(payload.size shr 8); out.write(payload.size and 0xff) }
                else -> { out.write(127); for (i in 7 downTo 0) out.write(((payload.size.toLong() shr (8 * i)) and 0xff).toInt()) }
            }
            out.write(payload)
            out.flush()
        }
    }

    private val connections = CopyOnWriteArrayList<Connection>()

    private fun webSocket(socket: Socket, input: DataInputStream, key: String) {
        val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
            .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        socket.getOutputStream().apply {
            write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
                "Sec-WebSocket-Accept: $accept\r\n\r\n").toByteArray())
            flush()
        }
        val conn = Connection(socket)
        connections.add(conn)
        try {
            while (true) {
                val b0 = input.readUnsignedByte()
                val b1 = input.readUnsignedByte()
                var len = (b1 and 0x7f).toLong()
                if (len == 126L) len = input.readUnsignedShort().toLong() else if (len == 127L) len = input.readLong()
                val mask = ByteArray(4).also { if (b1 and 0x80 != 0) input.readFully(it) }
                val data = ByteArray(len.toInt()).also { input.readFully(it) }
                if (b1 and 0x80 != 0) for (i in data.indices) data[i] = (data[i].toInt() xor mask[i % 4].toInt()).toByte()
                when (b0 and 0x0f) {
                    0x8 -> { socket.getOutputStream().apply { write(byteArrayOf(0x88.toByte(), 0)); flush() }; return }
                    0x9 -> synchronized(conn) { socket.getOutputStream().apply { write(0x8a); write(data.size); write(data); flush() } }
                    0x2 -> onMessage(conn, data)
                }
            }
        } finally {
            connections.remove(conn)
        }
    }

    private fun onMessage(conn: Connection, data: ByteArray) {
        val msg = MessagePack.newDefaultUnpacker(data).unpackValue().asMapValue().map()
            .mapKeys { it.key.toString() }
        val name = msg["n"]?.asStringValue()?.asString() ?: return
        val seq = msg["s"]?.asIntegerValue()?.asInt() ?: 0
        val params = msg["p"]
        received.add(name to params.toString())
        fun param(key: String): Value? = params?.takeIf { it.isMapValue }?.asMapValue()?.map()
            ?.entries?.firstOrNull { it.key.toString() == key }?.value
        fun reply(result: Any?) = conn.send(mapOf("rn" to name, "s" to seq, "c" to 0, "r" to result))
        fun refuse(code: Int, error: String) = conn.send(mapOf("rn" to name, "s" to seq, "c" to code, "e" to error))
        fun claim() = nextServerId.incrementAndGet().also { claimedServers += it }
        when (name) {
            "a" -> {
                val token = param("token")?.toString().orEmpty()
                if (token in acceptedTokens) reply(mapOf("customerId" to 1, "user" to "user-$token"))
                else refuse(401, "token refused")
            }
            "tsg" -> {
                val ahead = queueLength
                if (ahead <= 0) {
                    reply(mapOf("queuePosition" to 0, "isInUse" to false, "serverId" to claim()))
                } else {
                    reply(mapOf("queuePosition" to ahead, "isInUse" to true, "estimatedWaitTime" to ahead * 10, "serverId" to -1))
                    queues[conn] = Thread({
                        try {
                            for (position in ahead - 1 downTo 0) {
                                Thread.sleep(queueStepMillis)
                                if (position > 0) conn.send(mapOf("n" to "qu", "s" to 0, "p" to mapOf("position" to position, "estimatedWaitTime" to position * 10)))
                            }
                            if (queues.remove(conn) != null) conn.send(mapOf("n" to "csg", "s" to 0, "p" to mapOf("serverId" to claim())))
                        } catch (_: InterruptedException) {
                        }
                    }, "game-server-queue").apply { isDaemon = true; start() }
                }
            }
            "eq" -> { queues.remove(conn)?.interrupt(); reply(emptyMap<String, Any>()) }
            "dcl" -> reply(mapOf("list" to emptyList<Any>()))
            "dsg" -> {
                val serverId = param("serverId")?.toString()?.toLongOrNull()
                if (serverId != null && serverId in claimedServers) reply(mapOf("serverId" to serverId,
                    "data" to mapOf("ok" to 1), "turn" to mapOf("url" to "", "user" to "", "password" to "")))
                else refuse(404, "server $serverId was not claimed")
            }
            "rg" -> {
                val deadline = renewDeadlines[param("renewToken")?.toString().orEmpty()]
                if (deadline != null) reply(mapOf("deadline" to deadline, "serverId" to param("serverId")?.toString()?.toLongOrNull()))
                else refuse(401, "renew token refused")
            }
            else -> reply(emptyMap<String, Any>())
        }
    }

    /** Pushes a forced stop ("fs") to every connected session. */
    fun stopSession(code: Int, reason: String) {
        connections.forEach { it.send(mapOf("n" to "fs", "s" to 0, "p" to mapOf("code" to code, "reason" to reason))) }
    }

    private fun pack(map: Map<String, Any?>): ByteArray {
        val packer = MessagePack.newDefaultBufferPacker()
        fun write(v: Any?) {
            when (v) {
                null -> packer.packNil()
                is String -> packer.packString(v)
                is Boolean -> packer.packBoolean(v)
                is Int -> packer.packInt(v)
                is Long -> packer.packLong(v)
                is Number -> packer.packDouble(v.toDouble())
                is Map<*, *> -> { packer.packMapHeader(v.size); v.forEach { (k, x) -> packer.packString(k.toString()); write(x) } }
                is List<*> -> { packer.packArrayHeader(v.size); v.forEach { write(it) } }
                else -> packer.packString(v.toString())
            }
        }
        write(map)
        return packer.toByteArray()
    }

    override fun close() {
        server.close()
        sockets.forEach { runCatching { it.close() } }
    }
}
