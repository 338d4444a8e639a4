/*
 * Animates a 0 to 100 progress bar through cloud loading steps. Each step's weight both jumps the
 * bar and sets how far it then creeps. reset restores Pending at zero and also runs from init.
 */
package com.xj.cloud.view.state

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import com.drake.net.utils.scopeLife
import kotlinx.coroutines.delay

/**
 * 云游戏加载视图
 */
class CloudLoadingProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {

    /**
     * Runs before the field initializers below, which then set the same starting values again.
     */
    init {
        reset()
    }

    private var progressValue: Int = 0
    private var loadingState: CloudLoadingState = CloudLoadingState.Pending

    /**
     * 从现在的进度转换到下一个 [newLoadingState] 的进度
     */
    fun mockProgress(newLoadingState: CloudLoadingState) {
        // For example, at 10 with a new step of weight 20, the bar jumps to 30, then climbs one
        // point every 50 ms to 50. Repeating the same step only adds the climb.
        scopeLife {
            if (visibility != View.VISIBLE) return@scopeLife
            // state 发生变化
            if (newLoadingState != loadingState) {
                progressValue += newLoadingState.weight
                progress = progressValue
            }
            loadingState = newLoadingState
            val maxWeight = (progressValue + loadingState.weight).coerceAtMost(100)
            while (progressValue < maxWeight) {
                delay(50)
                progressValue += 1
                progress = progressValue
            }
        }
    }


    fun reset() {
        progressValue = 0
        loadingState = CloudLoadingState.Pending
        progress = 0
        max = 100
    }
}
