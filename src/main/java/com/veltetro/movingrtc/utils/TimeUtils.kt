/*
 * Wraps SystemClock.elapsedRealtime, which counts milliseconds since boot including deep sleep,
 * behind a lazily created shared TimeUtils instance.
 */
package com.veltetro.movingrtc.utils

import android.os.SystemClock

class TimeUtils {

    fun elapsedRealtime() : Long {
        return  SystemClock.elapsedRealtime();
    }

    companion object {
        private val singleton: Singleton<TimeUtils> = object : Singleton<TimeUtils>() {
            override fun createInstance() = TimeUtils()
        }

        fun getInstance(): TimeUtils{
            return singleton.getInstance() as TimeUtils
        }
    }
}
