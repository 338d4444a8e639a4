/*
 * Turns the user-time-left callback into a per-second countdown coroutine tied to the activity
 * lifecycle. After the last second it stops playback state and calls onPlayTimeEnd.
 */
package com.xj.cloud.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.xj.common.utils.XjLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LauncherCloudGameActivity: BaseCloudActivity() {

    override fun onUserTimeLeft(seconds: Int) = showLastTimeToast(seconds)

    /**
     * Counts the remaining seconds down; once they run out the SDK is paused
     * and the hint view is hidden.
     */
    private fun showLastTimeToast(time: Int) {
        // Each value, for example 3, 2, 1 when time is 3, goes to the collector before
        // delayOneSecond(it) runs. A time of zero or less gives an empty range, so the end block
        // runs at once.
        lifecycleScope.launch {
            (time downTo 1).asFlow()
                .onEach(TimeLimitToastCollector(this@LauncherCloudGameActivity)::emit)
                .collect { delayOneSecond(it) }
            withContext(Dispatchers.Main) {
                XjLog.i(TAG, "isPauseSDK = true by showLastTimeToast ")
                mMoving?.onPause()
                isPauseSDK = true
                mDataBind.topHintView.visibility = View.GONE
                onPlayTimeEnd()
            }
        }
    }
}
