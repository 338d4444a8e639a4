// Stand-in support: a tiny HTTP/1.1 server on 127.0.0.1 for the console and account-service
// stand-ins below (one request per connection, no keep-alive).
package com.xj.psplay.standin

import java.io.BufferedInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

class MiniHttpServer(port: Int, private val handler: (Request) -> Response) : AutoCloseable {
    class Request(val method: String, val path: String, val headers: Map<String, String>, val body: String)
    class Response(val status: Int, val body: String = "", val headers: Map<String, String> = emptyMap(), val bytes: ByteArray = body.toByteArray())

    private val server = ServerSocket().apply {
        reuseAddress = true
        bind(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16)
    }
    val port: Int get() = server.localPort

    init {
        thread(isDaemon = true, name = "standin-http-$port") {
            while (!server.isClosed) {
                val s = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { s.use { serve(it) } }
            }
        }
    }

    private fun serve(s: Socket) {
        val input = BufferedInputStream(s.getInputStream())
        fun line(): String {
            val sb = StringBuilder()
            while (true) {
                val c = input.read()
                if (c < 0 || c == '\n'.code) break
                if (c != '\r'.code) sb.append(c.toChar())
            }
            return sb.toString()
        }
        val start = line().split(' ')
        if (start.size < 2) return
        val headers = generateSequence { line().takeIf { it.isNotEmpty() } }
            .mapNotNull { l -> l.indexOf(':').takeIf { it > 0 }?.let { l.substring(0, it).trim().lowercase() to l.substring(it + 1).trim() } }
            .toMap()
        val len = headers["content-length"]?.toIntOrNull() ?: 0
        val body = ByteArray(len).also { var n = 0; while (n < len) { val r = input.read(it, n, len - n); if (r < 0) break; n += r } }
        val resp = runCatching { handler(Request(start[0], start[1].substringBefore('?'), headers, body.decodeToString())) }
            .getOrElse { Response(500, it.toString()) }
        val bytes = resp.bytes
        val head = StringBuilder("HTTP/1.1 ${resp.status} ${if (resp.status == 200) "OK" else "Error"}\r\n")
        resp.headers.forEach { (k, v) -> head.append("$k: $v\r\n") }
        head.append("Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n")
        s.getOutputStream().apply { write(head.toString().toByteArray()); write(bytes); flush() }
    }

    override fun close() = server.close()
}
