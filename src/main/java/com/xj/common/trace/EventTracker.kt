package com.xj.common.trace

import android.util.Log

/**
 * Usage counters, kept in memory and logged.
 */
object EventTracker {
    enum class StartType { PS, PC, CLOUD }

    enum class StreamUsageReportType { PS_SETTINGS_CLICK_COUNT }

    enum class UserActivityReportType { ACCOUNT_LOGIN_SUCCESS, NICKNAME_LOGIN_SUCCESS }

    private val counts = mutableMapOf<String, Int>()

    @Synchronized
    private fun count(name: String): Int = ((counts[name] ?: 0) + 1).also {
        counts[name] = it
        Log.i("EventTracker", "$name #$it")
    }

    /** A module was started. */
    fun c(type: StartType) = count("start_$type")

    /** A stream feature was used. */
    fun d(type: StreamUsageReportType) = count("stream_$type")

    /** A user action happened. */
    fun f(type: UserActivityReportType) = count("user_$type")
}
