package com.xj.base.ext

import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.View
import android.widget.ImageView

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.toGone() {
    visibility = View.GONE
}

/** Hides the view but keeps its place in the layout. */
fun View.hideView() {
    visibility = View.INVISIBLE
}

fun View.showView() {
    visibility = View.VISIBLE
}

/** The view's bounds in screen coordinates. */
fun View.s(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

/** Tints the image with one colour. */
fun ImageView.setTintColor(color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}
