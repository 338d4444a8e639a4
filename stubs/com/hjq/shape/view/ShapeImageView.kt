/*
 * Stand-in for hjq ShapeView's ShapeImageView (com.github.getActivity:ShapeView, not served): a
 * AppCompatImageView whose background colour is set through its shapeDrawableBuilder.
 */
package com.hjq.shape.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.hjq.shape.builder.ShapeDrawableBuilder

open class ShapeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    val shapeDrawableBuilder: ShapeDrawableBuilder = ShapeDrawableBuilder(this).also { it.readBackground() }
}
