/*
 * Forwards to android.util.Log with the caller's tag, writing "null" for a null message. h and log
 * are aliases of i and d. error logs at error level with no throwable.
 */
package com.xj.common.utils

import android.util.Log

/**
 * Tagged logging.
 */
object XjLog {
    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg ?: "null")
    }

    @JvmStatic
    fun h(tag: String, msg: String?) = i(tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg ?: "null", tr)
    }

    @JvmStatic
    fun error(tag: String, msg: String?) = e(tag, msg)
}
