/*
 * Stand-in for hjq ShapeView's ShapeDrawableBuilder (com.github.getActivity:ShapeView, not
 * served): sets the fill colour of a Shape* view's background. A shape drawable the layout gave
 * the view keeps its corners and stroke.
 */
package com.hjq.shape.builder

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View

class ShapeDrawableBuilder(private val view: View) {
    private var solidColor = Color.TRANSPARENT
    private var radius: Float? = null

    fun setSolidColor(color: Int): ShapeDrawableBuilder {
        solidColor = color
        return this
    }

    fun getSolidColor(): Int = solidColor

    /** Corner radius (px) of the background. */
    fun setRadius(radius: Float): ShapeDrawableBuilder {
        this.radius = radius
        return this
    }

    fun setRadius(radius: Int): ShapeDrawableBuilder = setRadius(radius.toFloat())

    /** Applies the builder to the view's background. */
    fun intoBackground() {
        val drawable = (view.background as? GradientDrawable)?.mutate() as? GradientDrawable
            ?: GradientDrawable()
        drawable.setColor(solidColor)
        radius?.let { drawable.cornerRadius = it }
        view.background = drawable
    }

    internal fun readBackground() {
        when (val bg = view.background) {
            is ColorDrawable -> solidColor = bg.color
            is GradientDrawable -> bg.color?.defaultColor?.let { solidColor = it }
        }
    }
}
