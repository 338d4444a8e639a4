/*
 * Drives a WeChat QR-code login: an app access token is fetched by POST, exchanged for an SDK
 * ticket by GET, and the ticket is signed with SHA-1 together with the app id, a nonce and a
 * timestamp. Those values start the SDK's QR authorization, whose listener hands the QR image
 * bytes to the caller and, once the user confirms, trades the returned code for an openid. Success
 * is posted as a LoginWechatEvent rather than through a callback, while failure paths call
 * onFailure. Both HTTP helpers share one OkHttpClient with 5-second timeouts and return null for
 * non-2xx responses.
 */
package com.xj.landscape.launcher.ui.dialog

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.drake.channel.sendEvent
import com.google.gson.JsonObject
import standin.wechat.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.xj.common.concurrent.ExecutorUtils
import com.xj.common.config.SdkConfig
import com.xj.common.http.GsonConverter
import com.xj.common.utils.XjLog
import com.xj.language.R
import com.xj.landscape.launcher.event.LoginWechatEvent
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 二维码登录辅助工具（提供微信二维码登录能力）
 */
object QrLoginHelper {

    /**
     * 网络请求
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5000, TimeUnit.MILLISECONDS)
        .readTimeout(5000, TimeUnit.MILLISECONDS)
        .writeTimeout(5000, TimeUnit.MILLISECONDS)
        .build()

    /**
     * HTTP GET 请求
     */
    private suspend fun httpGet(url: String, params: Map<String, Any>?): JsonObject? {
        // Pairs are joined in map order, e.g. {appid=a, type=2} gives "url?appid=a&type=2".
        val realUrl = if (params != null) {
            "$url?" + params.entries.joinToString("&") { "${it.key}=${it.value}" }
        } else {
            url
        }
        // Only the base url is logged, not the query string built above.
        XjLog.d("QrLoginHelper", "get url: $url")
        val request = Request.Builder()
            .url(realUrl)
            .get()
            .build()
        // execute() blocks the current thread until a response or timeout; network errors surface
        // as exceptions for the caller's catch.
        val resp = httpClient.newCall(request).execute()
        // The body is never read on this path, so closing here releases the connection.
        if (!resp.isSuccessful) {
            resp.close()
            return null
        }
        // string() reads and closes the body; a missing body yields null, and malformed JSON
        // throws to the caller.
        return resp.body?.string()?.let { json ->
            GsonConverter.gson.fromJson(json, JsonObject::class.java)
        }
    }

    /**
     * HTTP POST 请求
     */
    private suspend fun httpPost(url: String, params: Map<String, Any>): JsonObject? {
        XjLog.d("QrLoginHelper", "post url: $url")
        // Unlike httpGet, the parameters travel as a JSON body, not in the query.
        val request = Request.Builder()
            .url(url)
            .method("POST", buildJsonBody(params))
            .build()
        val resp = httpClient.newCall(request).execute()
        if (!resp.isSuccessful) {
            resp.close()
            return null
        }
        return resp.body?.string()?.let { json ->
            GsonConverter.gson.fromJson(json, JsonObject::class.java)
        }
    }

    /**
     * 微信签名规则
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun signParams(params: Map<String, Any>): String {
        // Pairs follow the map's insertion order, so callers must build the map with keys in the
        // order the signature expects.
        val sbParams = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        // Returns the lowercase hex of the 20-byte SHA-1 digest, 40 characters long.
        return EncryptUtils.encryptSHA1(sbParams.toByteArray()).toHexString()
    }

    private fun buildJsonBody(params: Map<String, Any>): RequestBody {
        val jsonBody = GsonConverter.gson.toJson(params)
        return jsonBody.toRequestBody("application/json".toMediaType())
    }

    /**
     * 通过 code 获取 openId
     */
    private suspend fun getOpenIdByCode(code: String): String? {
        // Any exception, from the network or from a non-primitive "openid", becomes null, so
        // callers only check for blank.
        return try {
            val config = SdkConfig.Wechat
            val params = mapOf(
                "appid" to config.appId,
                "secret" to config.appSecret,
                "code" to code,
                "grant_type" to "authorization_code"
            )
            val url = "${config.apiHost}/sns/oauth2/access_token"
            val json = httpGet(url, params)
            XjLog.d("QrLoginHelper", "getOpenIdByCode json: ${json?.keySet()}")
            // Null when the request failed or the response has no openid field, such as an error
            // payload.
            json?.getAsJsonPrimitive("openid")?.asString
        } catch (e: Throwable) {
            XjLog.d("QrLoginHelper", "getOpenIdByCode failed, ${e.message}")
            null
        }
    }

    /**
     * 获取微信登录二维码
     */
    suspend fun getWechatLoginQrCode(
        onQrCode: (ByteArray) -> Unit,
        onFailure: () -> Unit
    ) {
        // Covers the setup requests and the auth call only; listener callbacks run later, outside
        // this try.
        try {
            val config = SdkConfig.Wechat

            // 获取 Access Token
            val params1 = mapOf(
                "grant_type" to "client_credential",
                "appid" to config.appId,
                "secret" to config.appSecret
            )
            val url1 = "${config.apiHost}/cgi-bin/stable_token"
            val json1 = httpPost(url1, params1)
            // Null if the POST failed or the response carries no access_token.
            val accessToken = json1?.getAsJsonPrimitive("access_token")?.asString
            XjLog.d("QrLoginHelper", "accessToken: ${accessToken != null}")

            // 获取 Ticket
            val params2 = mapOf<String, Any>(
                "access_token" to accessToken.toString(),
                "type" to 2
            )
            val url2 = "${config.apiHost}/cgi-bin/ticket/getticket"
            val json2 = httpGet(url2, params2)
            val ticket = json2?.getAsJsonPrimitive("ticket")?.asString
            XjLog.d("QrLoginHelper", "ticket: ${ticket != null}")

            // 计算签名
            val timestamp = System.currentTimeMillis()
            // The nonce reuses the timestamp digits, so for 123 the signature covers noncestr
            // "123" and timestamp 123, matching the two strings later passed to auth.
            val noncestr = timestamp.toString()
            // Keys are listed alphabetically, which signParams depends on since it joins in map
            // order.
            val params3 = mapOf<String, Any>(
                "appid" to config.appId,
                "noncestr" to noncestr,
                "sdk_ticket" to ticket.toString(),
                "timestamp" to timestamp
            )
            val sign = signParams(params3)
            XjLog.d("QrLoginHelper", "sign: $sign")

            // Stops any QR session still running on the shared instance before starting a new one.
            DiffDevOAuthFactory.getDiffDevOAuth().stopAuth()
            DiffDevOAuthFactory.getDiffDevOAuth().auth(
                config.appId,
                "snsapi_userinfo",
                noncestr,
                timestamp.toString(),
                sign,
                object : OAuthListener {

                    // bs holds the QR image; without it there is nothing to show, so it counts as
                    // failure.
                    override fun onAuthGotQrcode(qrCodeUrl: String?, bs: ByteArray?) {
                        XjLog.d("QrLoginHelper", "onAuthGotQrcode  imgBuf: $bs")
                        if (bs != null) {
                            onQrCode(bs)
                        } else {
                            onFailure()
                        }
                    }

                    // A scan alone only logs; the outcome arrives in onAuthFinish.
                    override fun onQrcodeScanned() {
                        XjLog.d("QrLoginHelper", "onQrcodeScanned")
                    }

                    override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
                        XjLog.d(
                            "QrLoginHelper",
                            "onAuthFinish  errCode: $errCode, authCode: $authCode"
                        )
                        // Code 0 with a non-blank auth code is the only success case; every other
                        // result takes the else branch.
                        if (errCode?.code == 0 && !authCode.isNullOrBlank()) {
                            // 通过 code 获取 openId
                            ExecutorUtils.launch {
                                // getOpenIdByCode suspends, so it runs in a coroutine launched
                                // from this non-suspending callback.
                                val openId = getOpenIdByCode(authCode)
                                if (!openId.isNullOrBlank()) {
                                    // Success reaches subscribers of LoginWechatEvent; neither
                                    // caller callback is invoked here.
                                    sendEvent(LoginWechatEvent(openId))
                                } else {
                                    // onFailure can therefore fire after onQrCode has already
                                    // delivered an image.
                                    onFailure()
                                }
                            }
                        } else {
                            // The toast shows the numeric error code, or "null" when errCode is
                            // absent.
                            ToastUtils.showShort(
                                Utils.getApp().getString(
                                    R.string.steam_login_fail_msg,
                                    errCode?.code.toString()
                                )
                            )
                            onFailure()
                        }
                    }
                })
        } catch (e: Throwable) {
            // Exceptions thrown before the QR appears reach the caller only as onFailure.
            XjLog.e("QrLoginHelper", "getWechatLoginQrCode", e)
            onFailure()
        }
    }
}
