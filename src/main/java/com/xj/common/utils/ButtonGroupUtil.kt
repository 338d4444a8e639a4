package com.xj.common.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.xj.common.view.BlurButton

object ButtonGroupUtil {
    /** A hint button (icon + label) for a bottom button group; the caller adds it to [group]. */
    @JvmStatic
    fun createBlurButton(
        activity: Activity,
        group: ViewGroup,
        text: String,
        @DrawableRes icon: Int,
        blurView: View? = null,
    ): BlurButton = BlurButton(activity).apply {
        setText(text)
        setIcon(icon)
        this.blurView = blurView
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { marginEnd = 12.dp }
    }
}
