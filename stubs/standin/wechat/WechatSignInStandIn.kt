/*
 * Stand-in for the chat app's sign-in service (its open platform: access token, SDK ticket, the
 * QR-code sign-in of DiffDevOAuth, and the code-for-openid exchange), which is not reachable here.
 * A plain local HTTP server on 127.0.0.1 that answers from what it is sent: any app id with a
 * non-empty secret gets a token, the token a ticket, a correctly signed QR request a code picture;
 * [scan] plays the user scanning and confirming it, after which the code is exchanged once for an
 * openid.
 */
package standin.wechat

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * Serves the sign-in flow from shared maps: stable_token maps a new token to its app id, getticket
 * gives that app id one ticket that later calls reuse, and a query signed with that ticket opens a
 * session under a fresh uuid. Polls of the uuid answer 408, then 404 once it is scanned, then 405
 * with the code once it is confirmed and a 404 has been reported. The code maps to an openid until
 * one exchange removes it. Every reply, errors included, is JSON sent with status 200.
 */
class WechatSignInStandIn(private val port: Int = 0) {
    private class Session(val appId: String) {
        @Volatile var scanned = false
        @Volatile var confirmed = false
        @Volatile var scanReported = false
        var code: String? = null
    }

    private val gson = Gson()
    private lateinit var server: HttpServer
    private val tokens = ConcurrentHashMap<String, String>()      // access token -> app id
    private val tickets = ConcurrentHashMap<String, String>()     // app id -> sdk ticket
    private val sessions = ConcurrentHashMap<String, Session>()   // uuid -> session
    private val codes = ConcurrentHashMap<String, String>()       // code -> openid

    /** The uuid of the last QR code handed out. */
    @Volatile
    var lastUuid: String? = null
        private set

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): WechatSignInStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex ->
            val reply = try {
                route(ex)
            } catch (e: Exception) {
                mapOf("errcode" to -1, "errmsg" to (e.message ?: "error"))
            }
            val body = gson.toJson(reply).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** The user scans the code [uuid] and, when [confirm], agrees to sign in. */
    fun scan(uuid: String? = lastUuid, confirm: Boolean = true): Boolean {
        val s = sessions[uuid ?: return false] ?: return false
        s.scanned = true
        if (confirm) {
            s.code = UUID.randomUUID().toString().replace("-", "")
            codes[s.code!!] = "o" + sha1(s.appId + uuid).take(27)
            s.confirmed = true
        }
        return true
    }

    private fun route(ex: HttpExchange): Map<String, Any?> {
        val q = query(ex.requestURI.rawQuery)
        return when (ex.requestURI.path) {
            "/cgi-bin/stable_token" -> {
                @Suppress("UNCHECKED_CAST")
                val p = gson.fromJson(ex.requestBody.reader().readText(), Map::class.java) as Map<String, Any?>
                val appId = p["appid"]?.toString().orEmpty()
                if (p["grant_type"] != "client_credential" || appId.isEmpty() || p["secret"]?.toString().isNullOrEmpty()) {
                    mapOf("errcode" to 40013, "errmsg" to "invalid appid")
                } else {
                    val token = UUID.randomUUID().toString()
                    tokens[token] = appId
                    // Tokens here never expire and are never removed, unlike the real service,
                    // which invalidates an access token once its 7200 seconds run out.
                    mapOf("access_token" to token, "expires_in" to 7200)
                }
            }
            "/cgi-bin/ticket/getticket" -> {
                val appId = tokens[q["access_token"]] ?: return mapOf("errcode" to 40001, "errmsg" to "invalid credential")
                mapOf("errcode" to 0, "ticket" to tickets.getOrPut(appId) { UUID.randomUUID().toString() }, "expires_in" to 7200)
            }
            "/connect/sdk/qrconnect" -> {
                val appId = q["appid"].orEmpty()
                val ticket = tickets[appId] ?: return mapOf("errcode" to -2, "errmsg" to "no ticket")
                val expected = sha1("appid=$appId&noncestr=${q["noncestr"]}&sdk_ticket=$ticket&timestamp=${q["timestamp"]}")
                if (expected != q["signature"]) return mapOf("errcode" to -3, "errmsg" to "bad signature")
                val uuid = UUID.randomUUID().toString()
                sessions[uuid] = Session(appId)
                lastUuid = uuid
                // The picture is a grid drawn from a hash, not a decodable QR code, unlike the
                // real service, whose picture is a scannable QR code.
                val png = qrPicture(uuid)
                mapOf("errcode" to 0, "uuid" to uuid,
                    "qrcode" to mapOf("qrcodebase64" to Base64.getEncoder().encodeToString(png), "qrcodelength" to png.size))
            }
            "/connect/l/qrconnect" -> {
                val s = sessions[q["uuid"]] ?: return mapOf("wx_errcode" to 402)
                when {
                    s.confirmed && s.scanReported -> mapOf("wx_errcode" to 405, "wx_code" to s.code)
                    s.scanned -> { s.scanReported = true; mapOf("wx_errcode" to 404) }
                    else -> mapOf("wx_errcode" to 408)
                }
            }
            "/sns/oauth2/access_token" -> {
                val openid = codes.remove(q["code"].orEmpty())
                if (openid == null || q["appid"].isNullOrEmpty() || q["secret"].isNullOrEmpty()) {
                    mapOf("errcode" to 40029, "errmsg" to "invalid code")
                } else {
                    mapOf("access_token" to UUID.randomUUID().toString(), "expires_in" to 7200, "openid" to openid, "scope" to "snsapi_userinfo")
                }
            }
            "/standin/scan" -> mapOf("ok" to scan(q["uuid"], q["confirm"] != "false"))
            else -> mapOf("errcode" to 404, "errmsg" to "no such path")
        }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun sha1(s: String) = MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A 21x21 black-and-white grid drawn from the uuid's hash, 4 px a cell, as a grey PNG. */
    private fun qrPicture(uuid: String): ByteArray {
        val bits = MessageDigest.getInstance("SHA-256").digest(uuid.toByteArray())
        val cells = 21; val scale = 4; val size = cells * scale
        val raw = ByteArrayOutputStream()
        for (y in 0 until size) {
            raw.write(0)
            for (x in 0 until size) {
                val i = (y / scale) * cells + x / scale
                val dark = (bits[(i / 8) % bits.size].toInt() shr (i % 8) and 1) == 1
                raw.write(if (dark) 0 else 255)
            }
        }
        val idat = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(raw.toByteArray()) } }.toByteArray()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            out.write(int(data.size)); val td = type.toByteArray() + data; out.write(td)
            out.write(int(CRC32().apply { update(td) }.value.toInt()))
        }
        chunk("IHDR", int(size) + int(size) + byteArrayOf(8, 0, 0, 0, 0))
        chunk("IDAT", idat)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
}
