/*
 * Stand-in for hjq ShapeView's ShapeRelativeLayout (com.github.getActivity:ShapeView, not served): a
 * RelativeLayout whose background colour is set through its shapeDrawableBuilder.
 */
package com.hjq.shape.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.hjq.shape.builder.ShapeDrawableBuilder

open class ShapeRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    val shapeDrawableBuilder: ShapeDrawableBuilder = ShapeDrawableBuilder(this).also { it.readBackground() }
}
