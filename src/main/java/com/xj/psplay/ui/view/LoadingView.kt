/*
 * Shows a loading message with an image and, while the animation runs, adds a growing row of dots
 * to the text every half second. A main-looper Handler reposts a single runnable that rebuilds the
 * title from baseText and a dot counter. stopDotAnimation clears the handler and restores the
 * plain text, and detaching from the window calls it.
 */
package com.xj.psplay.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.hjq.shape.layout.ShapeConstraintLayout
import com.xj.language.R

class LoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ShapeConstraintLayout(context, attrs, defStyleAttr) {

    private val handler = Handler(Looper.getMainLooper())
    private var dotCount = 1
    private val maxDots = 6
    private var isAnimationRunning = false
    /**
     * This is the text without dots, and a change made mid-animation shows on the next tick.
     */
    private var baseText: String = StringUtils.getString(R.string.psstream_connecting)

    private val tvTitle: TextView
    private val loadingIv: ImageView

    init {
        View.inflate(context, com.xiaoji.module.psstream.R.layout.view_loading, this)
        tvTitle = findViewById(com.xiaoji.module.psstream.R.id.tvTitle)
        loadingIv = findViewById(com.xiaoji.module.psstream.R.id.loading_iv)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopDotAnimation()
    }

    fun setBaseText(text: String) {
        baseText = text
        tvTitle.text = baseText
    }

    fun setLoadingImage(resId: Int) {
        loadingIv.setImageResource(resId)
    }

    fun startDotAnimation() {
        // Guards against starting a second repost chain, which would double the update rate.
        if (isAnimationRunning) return
        isAnimationRunning = true

        handler.postDelayed(object : Runnable {
            override fun run() {
                tvTitle.text = baseText + ".".repeat(dotCount)

                // The counter runs from 1 to 6 and then wraps: the ticks at 0.5s through 3.0s show
                // one to six dots, and the tick at 3.5s shows one dot again.
                dotCount = if (dotCount >= maxDots) 1 else dotCount + 1
                handler.postDelayed(this, 500)
            }
        }, 500)
    }

    fun stopDotAnimation() {
        // Passing null removes every pending post on this handler, which ends the repost chain.
        handler.removeCallbacksAndMessages(null)
        isAnimationRunning = false
        // Resetting the counter makes the next start begin again at one dot.
        dotCount = 1
        tvTitle.text = baseText
    }
}
