/*
 * Stand-in for zhpan IndicatorView (com.github.zhpanvip:viewpagerindicator, not served): a row
 * of dots, one per page, the current one wider and brighter; it follows the pager through
 * onPageScrolled/onPageSelected.
 */
package com.zhpan.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Draws one rounded bar per page, the current one wider and white, the rest grey, sized from the
 * page count.
 */
class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var pageSize = 0
    private var currentPosition = 0
    private var normalWidth = 8f * resources.displayMetrics.density
    private var checkedWidth = normalWidth
    private var sliderHeight = normalWidth
    private var sliderGap = normalWidth
    private val normalColor = Color.parseColor("#8C8C8C")
    private val checkedColor = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun setSliderWidth(normalWidth: Float, checkedWidth: Float): IndicatorView {
        this.normalWidth = normalWidth
        this.checkedWidth = checkedWidth
        return this
    }

    fun setSliderHeight(sliderHeight: Float): IndicatorView {
        this.sliderHeight = sliderHeight
        return this
    }

    fun setSliderGap(sliderGap: Float): IndicatorView {
        this.sliderGap = sliderGap
        return this
    }

    fun setPageSize(pageSize: Int): IndicatorView {
        this.pageSize = pageSize
        return this
    }

    /** Applies the settings above. */
    fun notifyDataChanged() {
        currentPosition = currentPosition.coerceIn(0, max(pageSize - 1, 0))
        requestLayout()
        invalidate()
    }

    /**
     * Empty here, so the current bar jumps on onPageSelected instead of sliding; the library's
     * IndicatorView follows the scroll offset.
     */
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    fun onPageSelected(position: Int) {
        currentPosition = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (pageSize == 0) 0f
        else (pageSize - 1) * (normalWidth + sliderGap) + checkedWidth
        setMeasuredDimension(width.roundToInt() + paddingLeft + paddingRight,
            sliderHeight.roundToInt() + paddingTop + paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        var left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        for (i in 0 until pageSize) {
            val checked = i == currentPosition
            val w = if (checked) checkedWidth else normalWidth
            paint.color = if (checked) checkedColor else normalColor
            rect.set(left, top, left + w, top + sliderHeight)
            canvas.drawRoundRect(rect, sliderHeight / 2, sliderHeight / 2, paint)
            left += w + sliderGap
        }
    }
}
