/*
 * Draws a 270-degree stroked arc and spins the whole view through its rotation property, one turn
 * per second, without end. The animator is created once and reused. stopLoading cancels it and
 * resets the angle but leaves the view visible. Detaching from the window stops it as well.
 */
package com.xj.common.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A turning arc; base of the loading views.
 */
open class SpinnerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, color: Int = Color.WHITE
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 6f; this.color = color
    }
    private val oval = RectF()
    private var animator: ObjectAnimator? = null

    fun startLoading() {
        visibility = VISIBLE
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
            }
        }
        // The running check stops a repeated startLoading from restarting the turn at 0 degrees.
        if (animator?.isRunning != true) animator?.start()
    }

    fun stopLoading() {
        animator?.cancel()
        rotation = 0f
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth
        // Insetting by the full stroke width keeps the centred stroke inside the bounds: with
        // width 6, the oval runs from 6 to width − 6.
        oval.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(oval, 0f, 270f, false, paint)
    }

    override fun onDetachedFromWindow() {
        stopLoading()
        super.onDetachedFromWindow()
    }
}
