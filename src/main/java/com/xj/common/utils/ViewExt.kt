package com.xj.common.utils

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.TouchDelegate
import android.view.View
import androidx.annotation.DimenRes
import androidx.core.view.doOnLayout
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** dp to px on this screen. */
val Int.dp: Int get() = VUiKit.dpToPx(this)

/** A dimension resource of the app in px. */
fun dimen(@DimenRes res: Int): Int = Utils.getApp().resources.getDimensionPixelSize(res)

fun getDimen(@DimenRes res: Int): Int = dimen(res)

/** A scope for background work that lives as long as the process. */
fun a(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

private val FOCUS_STROKE = 2.dp

private fun View.strokeForeground(radius: Int, strokeWidth: Int, strokeColor: Int, fill: Int = Color.TRANSPARENT) =
    GradientDrawable().apply {
        cornerRadius = radius.toFloat()
        setColor(fill)
        setStroke(strokeWidth, strokeColor)
    }

/**
 * Draws a white focus frame over the view, with rounded corners of [radius] px. The frame lies in the
 * view's overlay: a new foreground asks for a layout, and a layout while a list moves focus onto a
 * row it has just added below its visible area drops that row, and the focus with it.
 */
fun View.showFocusBorder(radius: Int = 8.dp) {
    overlay.clear()
    overlay.add(strokeForeground(radius, FOCUS_STROKE, Color.WHITE).also { frame -> doOnLayout { frame.setBounds(0, 0, it.width, it.height) } })
}

fun View.hideFocusBorder() {
    overlay.clear()
    foreground = null
}

fun View.clearFocusBorder() = hideFocusBorder()

fun View.showBorder(radius: Int) = showFocusBorder(radius)

fun View.clearBorder() = hideFocusBorder()

fun View.removeFocusedBorder() = hideFocusBorder()

fun View.setSelectedStyle(focusStrokeWidthPx: Int, focusStrokeColor: Int, focusCornerRadiusPx: Int) {
    foreground = strokeForeground(focusCornerRadiusPx, focusStrokeWidthPx, focusStrokeColor)
}

/** Focused look: [fillColor] behind a white frame. */
fun View.setFocusBorder(radius: Int, fillColor: Int = Color.TRANSPARENT) {
    foreground = strokeForeground(radius, FOCUS_STROKE, Color.WHITE, fillColor)
}

/** Resting look: a thin frame in [strokeColor]. */
fun View.setNormalBorder(radius: Int, strokeColor: Int) {
    foreground = strokeForeground(radius, 1.dp, strokeColor)
}

/** Makes the view focusable; the frame follows focus and [onFocus] hears every change. */
fun View.setFocusableBorder(radius: Int = 8.dp, onFocus: (Boolean) -> Unit) {
    isFocusable = true
    setOnFocusChangeListener { v, hasFocus ->
        if (hasFocus) v.showFocusBorder(radius) else v.hideFocusBorder()
        onFocus(hasFocus)
    }
}

/** A click listener that ignores clicks within [interval] ms of the last accepted one. */
fun View.clickNoRepeat(interval: Long = 500, block: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= interval) {
            last = now
            block(it)
        }
    }
}

fun View.setSingleClickListener(block: (View) -> Unit) = clickNoRepeat(block = block)

fun View.click(block: (View) -> Unit) = clickNoRepeat(block = block)

fun View.setOnClick(block: (View) -> Unit) = setOnClickListener { block(it) }

fun View.clickNonSound() {
    isSoundEffectsEnabled = false
}

/** Grows the touch area by [width] x [height] px around the view (through its parent). */
fun View.d(width: Int, height: Int) {
    val parent = parent as? View ?: return
    parent.post {
        val r = Rect()
        getHitRect(r)
        r.inset(-width / 2, -height / 2)
        parent.touchDelegate = TouchDelegate(r, this)
    }
}

/** Animates the view's width to the dimension [widthRes]. */
fun View.startScaleAnim(@DimenRes widthRes: Int) {
    val target = resources.getDimensionPixelSize(widthRes)
    val lp = layoutParams ?: return
    val from = if (width > 0) width else target
    ValueAnimator.ofInt(from, target).apply {
        duration = 200
        addUpdateListener {
            lp.width = it.animatedValue as Int
            layoutParams = lp
        }
    }.start()
}

/** Enlarges the view by about [extraPx] px each way. */
fun View.zoomOut(extraPx: Float) {
    val sx = if (width > 0) (width + extraPx) / width else 1f
    val sy = if (height > 0) (height + extraPx) / height else 1f
    animate().scaleX(sx).scaleY(sy).setDuration(150).start()
}

fun View.zoomIn() {
    animate().scaleX(1f).scaleY(1f).setDuration(150).start()
}
