/*
 * Stand-in for Drake Net's NetConfig (com.github.liangjingkanji:Net, not served): the base
 * address that request paths are joined to, the OkHttp client and the converter of responses.
 */
package com.drake.net

import android.content.Context
import com.drake.net.convert.GsonNetConverter
import com.drake.net.convert.NetConverter
import okhttp3.OkHttpClient

object NetConfig {
    /** Base address of relative request paths (a setting; runs and tests use 127.0.0.1). */
    var host: String = ""
    var app: Context? = null
    var okHttpClient: OkHttpClient = OkHttpClient()
    var converter: NetConverter = GsonNetConverter()

    fun initialize(host: String = "", context: Context? = null, config: OkHttpClient.Builder.() -> Unit = {}) {
        this.host = host
        app = context?.applicationContext
        okHttpClient = OkHttpClient.Builder().apply(config).build()
    }
}
