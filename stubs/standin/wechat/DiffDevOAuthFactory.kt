/*
 * Stand-in for the chat SDK's DiffDevOAuthFactory / IDiffDevOAuth client (QR-code sign-in on
 * another device). The served SDK fetches the code from its maker's fixed hosts, which are not
 * reachable here; this client does the same calls against [host] (the local sign-in stand-in,
 * WechatSignInStandIn): fetch the QR picture, then poll until it is scanned and confirmed, and
 * reports through the SDK's own OAuthListener and OAuthErrCode.
 */
package standin.wechat

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

object DiffDevOAuthFactory {
    /** Address of the sign-in service; a setting. */
    @Volatile
    var host: String = "http://127.0.0.1:18091"

    /** Time a code stays valid before the sign-in gives up. */
    var timeoutMs: Long = 5 * 60_000

    private val oauth = Client()

    fun getDiffDevOAuth(): IDiffDevOAuth = oauth

    private class Client : IDiffDevOAuth {
        private val listeners = CopyOnWriteArrayList<OAuthListener>()
        @Volatile private var worker: Thread? = null

        override fun auth(appId: String, scope: String, noncestr: String, timestamp: String, signature: String, listener: OAuthListener): Boolean {
            stopAuth()
            val all = listOf(listener) + listeners
            val t = Thread({ run(appId, scope, noncestr, timestamp, signature, all) }, "diffdev-oauth")
            worker = t
            t.start()
            return true
        }

        private fun run(appId: String, scope: String, noncestr: String, timestamp: String, signature: String, all: List<OAuthListener>) {
            val me = Thread.currentThread()
            fun finish(code: OAuthErrCode, authCode: String?) {
                if (worker === me) all.forEach { it.onAuthFinish(code, authCode) }
            }
            try {
                val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
                val qr = get("$host/connect/sdk/qrconnect?appid=${enc(appId)}&noncestr=${enc(noncestr)}&timestamp=${enc(timestamp)}&scope=${enc(scope)}&signature=${enc(signature)}")
                if (qr.get("errcode")?.asInt != 0) return finish(OAuthErrCode.WechatAuth_Err_NormalErr, null)
                val uuid = qr.get("uuid").asString
                val png = Base64.getDecoder().decode(qr.getAsJsonObject("qrcode").get("qrcodebase64").asString)
                if (worker !== me) return
                all.forEach { it.onAuthGotQrcode("$host/connect/confirm?uuid=$uuid", png) }
                val deadline = System.currentTimeMillis() + timeoutMs
                while (worker === me) {
                    if (System.currentTimeMillis() > deadline) return finish(OAuthErrCode.WechatAuth_Err_Timeout, null)
                    val poll = get("$host/connect/l/qrconnect?f=json&uuid=${enc(uuid)}")
                    when (poll.get("wx_errcode")?.asInt) {
                        404 -> if (worker === me) all.forEach { it.onQrcodeScanned() }
                        405 -> return finish(OAuthErrCode.WechatAuth_Err_OK, poll.get("wx_code")?.asString)
                        403 -> return finish(OAuthErrCode.WechatAuth_Err_Cancel, null)
                        402 -> return finish(OAuthErrCode.WechatAuth_Err_Timeout, null)
                    }
                    Thread.sleep(200)
                }
            } catch (e: InterruptedException) {
                // stopped
            } catch (e: Exception) {
                finish(OAuthErrCode.WechatAuth_Err_NetworkErr, null)
            }
        }

        private fun get(url: String): JsonObject {
            val c = URL(url).openConnection() as HttpURLConnection
            c.connectTimeout = 5000
            c.readTimeout = 5000
            return c.inputStream.use { JsonParser.parseReader(it.reader()).asJsonObject }
        }

        /** Stops the running sign-in without reporting to its listeners. */
        override fun stopAuth(): Boolean {
            val t = worker ?: return true
            worker = null
            t.interrupt()
            return true
        }

        override fun addListener(listener: OAuthListener) {
            listeners.addIfAbsent(listener)
        }

        override fun removeListener(listener: OAuthListener) {
            listeners.remove(listener)
        }

        override fun removeAllListeners() = listeners.clear()

        override fun detach() {
            stopAuth()
            listeners.clear()
        }
    }
}
