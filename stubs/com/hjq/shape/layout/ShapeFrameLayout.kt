/*
 * Stand-in for hjq ShapeView's ShapeFrameLayout (com.github.getActivity:ShapeView, not served): a
 * FrameLayout whose background colour is set through its shapeDrawableBuilder.
 */
package com.hjq.shape.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.hjq.shape.builder.ShapeDrawableBuilder

open class ShapeFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val shapeDrawableBuilder: ShapeDrawableBuilder = ShapeDrawableBuilder(this).also { it.readBackground() }
}
