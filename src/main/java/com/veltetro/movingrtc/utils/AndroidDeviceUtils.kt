/*
 * Builds trace ids of the form PREFIX-millis-random, where PREFIX comes from the package name,
 * through the instance returned by getInstance.
 */
package com.veltetro.movingrtc.utils

import java.util.Locale

class AndroidDeviceUtils {
    fun randomString(length: Int): String {
        val str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val sb = StringBuilder()
        for (i in 0 until length) {
            // Math.random() is below 1, so the index falls in 0..61, which covers the 62
            // characters of str.
            val number = (Math.random() * 62).toInt()
            sb.append(str[number])
        }
        return sb.toString()
    }

    fun buildTraceId(packageName: String): String {
        val curTime = System.currentTimeMillis()
        val rand = randomString(16)
        var pid = "paas"
        try {
            val index = packageName.indexOf(".")
            var name = packageName
            // The part up to the first dot is dropped only when a dot exists and is not the last
            // character; e.g. "com.app" becomes "APP".
            if (index in 0 until (packageName.length - 1)) {
                name = packageName.substring(index + 1)
            }
            pid = name.uppercase(Locale.getDefault())
        } catch (e: Exception) {
            // ignored.
        }
        return "$pid-$curTime-$rand"
    }

    companion object {
        private val instanceHolder = object : Singleton<AndroidDeviceUtils>() {
            override fun createInstance(): AndroidDeviceUtils {
                return AndroidDeviceUtils()
            }
        }

        fun getInstance() = instanceHolder.getInstance()
    }
}
