/*
 * Collects a flow of second counts. For each value, it posts a block through VUiKit that paints
 * the top hint view's background red, makes the view visible and fills the time-limit message with
 * that count.
 */
package com.xj.cloud.ui

import android.graphics.Color
import android.view.View
import com.xj.common.utils.VUiKit
import com.xj.language.R
import kotlinx.coroutines.flow.FlowCollector

internal class TimeLimitToastCollector(private val activity: LauncherCloudGameActivity) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = postTimeLimitToast(value)

    private suspend fun postTimeLimitToast(seconds: Int) {
        VUiKit.post {
            showTimeLimitToast(seconds)
        }
    }

    private fun showTimeLimitToast(seconds: Int) {
        activity.mDataBind.topHintView.apply {
            shapeDrawableBuilder
                .setSolidColor(Color.parseColor("#F84141"))
                .intoBackground()
            // This makes the hint visible again after runToastFadeOut has set it to GONE.
            visibility = View.VISIBLE
        }
        // The seconds value is the string's format argument, so an emitted 30 puts 30 into the
        // message.
        activity.mDataBind.tvTopMessage.text = activity.getString(R.string.cloud_toast_time_limit_2, seconds)
    }
}
