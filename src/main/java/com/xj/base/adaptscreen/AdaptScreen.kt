package com.xj.base.adaptscreen

import android.content.res.Resources
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Sizes from the design (a 960 x 540 landscape screen) scaled to this screen: on a 1920 x 1080
 * screen 56 becomes 112 px, the same as the dimen dp_56 at density 2.
 */
private const val DESIGN_WIDTH = 960f
private const val DESIGN_HEIGHT = 540f

private val screenLong: Float
    get() = Resources.getSystem().displayMetrics.let { max(it.widthPixels, it.heightPixels) }.toFloat()

private val screenShort: Float
    get() = Resources.getSystem().displayMetrics.let { min(it.widthPixels, it.heightPixels) }.toFloat()

/** A design size and the factor it is scaled by. */
class AdaptiveSize(private val size: Float, private val scale: Float) {
    /** Pixels, as a Float. */
    val px: Float
        get() = size * scale

    /** Pixels, rounded. */
    fun toPx(): Int = px.roundToInt()
}

/** Scaled so that the whole design fits the screen (the smaller of both factors). */
fun Int.toAdaptiveSize(): AdaptiveSize =
    AdaptiveSize(toFloat(), min(screenLong / DESIGN_WIDTH, screenShort / DESIGN_HEIGHT))

/** Scaled with the screen's width. */
val Int.adaptWidth: AdaptiveSize
    get() = AdaptiveSize(toFloat(), screenLong / DESIGN_WIDTH)

/** Scaled with the screen's height. */
val Int.adaptHeight: AdaptiveSize
    get() = AdaptiveSize(toFloat(), screenShort / DESIGN_HEIGHT)

