/*
 * Fades the top hint view out over 300 ms by animating an int from 100 to 0. Each step is posted
 * through VUiKit with alpha set to value/100, so 50 gives 0.5.
 */
package com.xj.cloud.ui

import android.animation.ValueAnimator
import android.view.View
import com.xj.common.utils.VUiKit

internal fun LauncherCloudGameActivity.runToastFadeOut() {
    ValueAnimator.ofInt(100, 0).apply {
        duration = 300
        addUpdateListener { animation ->
            (animation.animatedValue as Int).let {
                val alpha = it.toFloat() / 100
                VUiKit.post {
                    mDataBind.topHintView.alpha = alpha
                    // The value is read again when the posted block runs; at 2 or below, with
                    // alpha 0.02 or less, the view is set to GONE.
                    if (animation.animatedValue as Int <= 2) {
                        mDataBind.topHintView.visibility = View.GONE
                    }
                }
            }
        }
    }.start()
}
