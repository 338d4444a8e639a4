/*
 * Stand-in for Drake Net's BodyRequest (Net is not served): the method, address and JSON body of
 * one request, executed on NetConfig's OkHttp client.
 */
package com.drake.net.request

import com.drake.net.NetConfig
import com.drake.net.exception.NetException
import com.google.gson.Gson
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class BodyRequest(val method: String, val path: String, val tag: Any? = null) {
    private var body: RequestBody? = null

    /** The body: [body] as a JSON object. */
    fun json(body: Map<String, Any?>?) {
        this.body = Gson().toJson(body ?: emptyMap<String, Any?>())
            .toRequestBody("application/json; charset=utf-8".toMediaType())
    }

    val url: String
        get() = if (path.startsWith("http://") || path.startsWith("https://")) path
        else NetConfig.host.trimEnd('/') + "/" + path.trimStart('/')

    fun buildRequest(): Request = Request.Builder()
        .url(url)
        .method(method, body ?: if (method == "GET") null else ByteArray(0).toRequestBody())
        .tag(tag)
        .build()
}

/** Sends the request (cancelled with the calling coroutine) and converts the reply into [type]. */
suspend fun <M> BodyRequest.execute(type: Type): M {
    val call = NetConfig.okHttpClient.newCall(buildRequest())
    val response = suspendCancellableCoroutine<Response> { cont ->
        cont.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
            override fun onResponse(call: Call, response: Response) = cont.resume(response)
        })
    }
    return response.use {
        if (!it.isSuccessful) throw NetException("HTTP ${it.code} for $url")
        NetConfig.converter.onConvert<M>(type, it) ?: throw NetException("empty reply from $url")
    }
}
