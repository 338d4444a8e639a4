/*
 * Stand-in for hjq ShapeView's ShapeConstraintLayout (com.github.getActivity:ShapeView, not served): a
 * ConstraintLayout whose background colour is set through its shapeDrawableBuilder.
 */
package com.hjq.shape.layout

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.hjq.shape.builder.ShapeDrawableBuilder

open class ShapeConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val shapeDrawableBuilder: ShapeDrawableBuilder = ShapeDrawableBuilder(this).also { it.readBackground() }
}
