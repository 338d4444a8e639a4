/*
 * Hands out a Gson object through the instance returned by getInstance, creating the Gson on first
 * request and reusing it afterwards.
 */
package com.veltetro.movingrtc.utils

import com.google.gson.Gson

class JsonUtils {
    private var gson: Gson? = null

    fun getGson(): Gson {
        if (null == gson) {
            gson = Gson()
        }
        return gson!!
    }

    companion object {
        private val instanceHolder = object : Singleton<JsonUtils>() {
            override fun createInstance(): JsonUtils {
                return JsonUtils()
            }
        }

        fun getInstance() = instanceHolder.getInstance()
    }
}
