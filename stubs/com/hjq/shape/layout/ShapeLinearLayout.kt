/*
 * Stand-in for hjq ShapeView's ShapeLinearLayout (com.github.getActivity:ShapeView, not served): a
 * LinearLayout whose background colour is set through its shapeDrawableBuilder.
 */
package com.hjq.shape.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.hjq.shape.builder.ShapeDrawableBuilder

open class ShapeLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val shapeDrawableBuilder: ShapeDrawableBuilder = ShapeDrawableBuilder(this).also { it.readBackground() }
}
