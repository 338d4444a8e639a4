/*
 * Logs at info (log), debug (b) and error (d) level under the tag "LogA", writing "null" for a
 * null message.
 */
package com.xj.common.utils

import android.util.Log

/**
 * Short logging calls under one fixed tag.
 */
object LogA {
    private const val TAG = "LogA"

    @JvmStatic
    fun log(msg: String?) {
        Log.i(TAG, msg ?: "null")
    }

    @JvmStatic
    fun b(msg: String?) {
        Log.d(TAG, msg ?: "null")
    }

    @JvmStatic
    fun d(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }
}
