// Stand-in for the account web service of remote play (/ps5/*), on 127.0.0.1.
// JSON in, JSON out: the guide documents (open-doc pictures), the sign-in ways offered,
// and the account (Base64 id) for a known nickname or a sign-in code it issued; unknown ones are
// refused (HTTP 404). Replies are the JSON objects the screens read. The guide pictures are plain
// placeholders: a small PNG of one solid colour taken from the picture's name, so pages differ.
package com.xj.psplay.standin

import android.graphics.Bitmap
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.Base64

class AccountServiceStandIn(
    port: Int = 0,
    /** nickname (online id) -> account id bytes */
    val accounts: Map<String, ByteArray> = mapOf("player1" to byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)),
    var connectTypes: List<String> = listOf("userIdPin", "userPwdPin")
) : AutoCloseable {
    /** sign-in codes handed out by the web sign-in page -> nickname */
    val codes = mutableMapOf("code-player1" to "player1")
    private val gson = Gson()
    private val http = MiniHttpServer(port, ::handle)
    val port get() = http.port
    val baseUrl get() = "http://127.0.0.1:$port/"

    private fun doc(vararg titles: String) = titles.mapIndexed { i, t ->
        mapOf("id" to i + 1, "title" to t, "pic" to "${baseUrl}ps5/pic/$t-${i + 1}.png")
    }

    private fun ok(data: Any) = MiniHttpServer.Response(200, gson.toJson(data), mapOf("Content-Type" to "application/json"))

    private fun fail(msg: String) = MiniHttpServer.Response(404, msg)

    private fun user(nick: String?) = accounts[nick]?.let { ok(mapOf("encodedId" to Base64.getEncoder().encodeToString(it))) }
        ?: fail("unknown account")

    private fun pic(name: String) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).apply { eraseColor(name.hashCode() or (0xFF shl 24)) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun handle(r: MiniHttpServer.Request): MiniHttpServer.Response {
        val body = runCatching { gson.fromJson(r.body, JsonObject::class.java) }.getOrNull() ?: JsonObject()
        return when (r.path) {
            "/ps5/get_ps5_open_doc" -> ok(mapOf(
                "hometip" to doc("home"), "ip" to doc("ip", "ip-2"), "open" to doc("open", "open-2"),
                "login" to doc("login"), "register" to doc("register", "register-2")))
            "/ps5/get_ps5_connection_type" -> ok(mapOf("connect_type" to connectTypes))
            "/ps5/get_ps5_user" -> user(body.get("online_id")?.asString)
            "/ps5/get_ps5_user_by_code" -> user(codes[body.get("code")?.asString])
            else -> if (r.path.startsWith("/ps5/pic/")) MiniHttpServer.Response(200, headers = mapOf("Content-Type" to "image/png"), bytes = pic(r.path))
                else MiniHttpServer.Response(404)
        }
    }

    /** Answers its JSON requests also on another server's routes ("POST /ps5/..." -> body -> status and JSON). */
    fun answerOn(routes: MutableMap<String, (String) -> Pair<Int, String>>) =
        listOf("get_ps5_open_doc", "get_ps5_connection_type", "get_ps5_user", "get_ps5_user_by_code").forEach { p ->
            routes["POST /ps5/$p"] = { body -> handle(MiniHttpServer.Request("POST", "/ps5/$p", emptyMap(), body)).let { it.status to it.body } }
        }

    override fun close() = http.close()
}
