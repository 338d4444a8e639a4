/*
 * Runs every post through one main-looper handler, so removeCallbacks can cancel what post or
 * postDelayed queued. dpToPx converts using the system display density.
 */
package com.xj.common.utils

import android.content.res.Resources
import android.os.Handler
import android.os.Looper

/**
 * Main-thread posting and dp conversion.
 */
object VUiKit {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(r: Runnable) {
        handler.post(r)
    }

    @JvmStatic
    fun postDelayed(delayMs: Long, r: Runnable) {
        handler.postDelayed(r, delayMs)
    }

    @JvmStatic
    fun removeCallbacks(r: Runnable?) {
        if (r != null) handler.removeCallbacks(r)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5, which is 28 px.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
