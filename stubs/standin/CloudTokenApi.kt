package standin

import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * Stands in for the cloud-game token API (HTTP, on the game-server stand-in [GameServer]) that
 * com.xj.cloud's CloudGameInfoRepository calls. Answers from what it is sent:
 * - `POST /cloud/game/auth_token` {token, session, user, app_id}: refused (401) when the user token is
 *   empty or in [refusedUserTokens]; else an auth token made from session, user and app, which the
 *   server's websocket then accepts;
 * - `POST /cloud/game/start_token` {game_id, token, session}: a start token for that game and session,
 *   with the queue id of the session and [startExpireSeconds];
 * - `POST /cloud/game/renew_token` {lastDeadline, queue_id, token, session}: a renew token; the new
 *   deadline is the last one plus [renewSeconds], which the server's `rg` then answers;
 * - `POST /cloud/game/check_user_timer` {token}: the play time left for that user token
 *   ([playSeconds], else [defaultPlaySeconds]).
 */
class CloudTokenApi(private val server: GameServer) {
    val refusedUserTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val playSeconds = ConcurrentHashMap<String, Int>()
    @Volatile var defaultPlaySeconds = 3600
    @Volatile var startExpireSeconds = 3600
    @Volatile var renewSeconds = 600

    init {
        server.routes["POST /cloud/game/auth_token"] = ::authToken
        server.routes["POST /cloud/game/start_token"] = ::startToken
        server.routes["POST /cloud/game/renew_token"] = ::renewToken
        server.routes["POST /cloud/game/check_user_timer"] = ::checkUserTimer
    }

    private fun authToken(body: String): Pair<Int, String> {
        val p = fields(body)
        val user = p["token"].orEmpty()
        if (user.isEmpty() || user in refusedUserTokens) return 401 to "{\"code\":401,\"msg\":\"token refused\"}"
        val session = p["session"].orEmpty()
        val token = "auth-" + digest(session, p["user"].orEmpty(), p["app_id"].orEmpty())
        server.acceptedTokens += token
        val now = System.currentTimeMillis() / 1000
        return 200 to """{"token":"$token","payload":{"iss":"stand-in","aud":"${p["app_id"]}","iat":$now,""" +
            """"exp":${now + startExpireSeconds},"customer":"stand-in","type":"auth","user":"${p["user"]}",""" +
            """"queue":"","session":"$session"}}"""
    }

    private fun startToken(body: String): Pair<Int, String> {
        val p = fields(body)
        if (p["token"].isNullOrEmpty()) return 401 to "{\"code\":401,\"msg\":\"token refused\"}"
        val session = p["session"].orEmpty()
        val token = "start-" + digest(p["game_id"].orEmpty(), session)
        return 200 to """{"token":"$token","payload":{"expire_in":$startExpireSeconds,"queue_id":"queue-$session"}}"""
    }

    private fun renewToken(body: String): Pair<Int, String> {
        val p = fields(body)
        val last = p["lastDeadline"]?.toIntOrNull() ?: 0
        val token = "renew-" + digest(p["queue_id"].orEmpty(), p["session"].orEmpty(), last.toString())
        server.renewDeadlines[token] = last + renewSeconds
        return 200 to """{"token":"$token","payload":{"expire_in":$renewSeconds,"last_deadline":$last,""" +
            """"deadline":${last + renewSeconds}}}"""
    }

    private fun checkUserTimer(body: String): Pair<Int, String> {
        val user = fields(body)["token"].orEmpty()
        return 200 to "{\"expire_in\":${playSeconds[user] ?: defaultPlaySeconds}}"
    }

    private fun digest(vararg parts: String): String = MessageDigest.getInstance("SHA-1")
        .digest(parts.joinToString("|").toByteArray()).take(8).joinToString("") { "%02x".format(it) }

    /** The flat string/number fields of a JSON object. */
    private fun fields(json: String): Map<String, String> =
        Regex("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.]+|true|false|null)").findAll(json)
            .associate { it.groupValues[1] to (if (it.groupValues[2].startsWith("\"")) it.groupValues[3] else it.groupValues[2]) }
}
