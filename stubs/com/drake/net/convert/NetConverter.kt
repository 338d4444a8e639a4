/*
 * Stand-in for Drake Net's NetConverter (Net is not served): turns a reply into the requested
 * type. The default reads the JSON body with Gson (a String type gets the body as it is).
 */
package com.drake.net.convert

import com.google.gson.Gson
import okhttp3.Response
import java.lang.reflect.Type

interface NetConverter {
    fun <R> onConvert(succeed: Type, response: Response): R?
}

open class GsonNetConverter(private val gson: Gson = Gson()) : NetConverter {
    @Suppress("UNCHECKED_CAST")
    override fun <R> onConvert(succeed: Type, response: Response): R? {
        val body = response.body?.string() ?: return null
        if (succeed == String::class.java) return body as R
        return gson.fromJson<R>(body, succeed)
    }
}
