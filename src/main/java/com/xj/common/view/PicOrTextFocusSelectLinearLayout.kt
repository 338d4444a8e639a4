package com.xj.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A row of picture or text choices; the focused child is the highlighted one. */
class PicOrTextFocusSelectLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
    }
}
