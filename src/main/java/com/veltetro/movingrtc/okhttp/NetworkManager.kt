/*
 * Builds and holds one shared OkHttp client and posts JSON bodies through it asynchronously.
 * postJson creates the client on first use with createClient, unless setOkHttpClient has installed
 * one earlier. Every later call reuses whichever client is stored in okHttpClient. verifyHostname
 * is a separate helper that defers to the platform's default HTTPS hostname verifier.
 */
package com.veltetro.movingrtc.okhttp

import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object NetworkManager {

    @JvmField
    var okHttpClient: OkHttpClient? = null

    /**
     * Returns false when either argument is null, so nulls never reach the default verifier.
     */
    @JvmStatic
    fun verifyHostname(hostname: String?, session: SSLSession?): Boolean {
        if (hostname == null || session == null) {
            return false
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    /**
     * All three timeouts are 60 seconds, and name lookups go through a new OkHttpDns, which tries
     * the system resolver before its own.
     */
    fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
        builder.dns(OkHttpDns())
        return builder.build()
    }

    fun postJson(url: String, jsonBody: String, callback: Callback) {
        // If building the request throws, for example on a malformed url, the exception reaches
        // the caller and the callback is never invoked.
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonBody.toRequestBody(mediaType)
        val request = Request.Builder().url(url).post(requestBody).build()
        if (okHttpClient == null) {
            okHttpClient = createClient()
        }
        okHttpClient?.newCall(request)?.enqueue(callback)
    }

    /**
     * Replaces the shared client, so later postJson calls use it instead of creating one.
     */
    fun setOkHttpClient(mOkHttpClient: OkHttpClient) {
        okHttpClient = mOkHttpClient
    }
}
