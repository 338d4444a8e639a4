/*
 * Wraps a focusable PopupWindow that closes on an outside touch. It is built through Builder,
 * whose setters each return the builder so that calls chain into a().
 */
package com.xj.common.view.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A focusable popup that closes on an outside touch.
 */
class CommPopupWindow private constructor(content: View, width: Int, height: Int) :
    PopupWindow(content, width, height, true) {

    init {
        // A background is set so that outside-touch closing takes effect; transparent keeps the
        // content's own look.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    /**
     * Width and height default to wrap content; without c(), a() shows an empty View.
     */
    class Builder(private val context: Context) {
        private var content: View? = null
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT

        /** Sets the content view. */
        fun c(view: View) = apply { content = view }

        /** Sets the size. */
        fun d(width: Int, height: Int) = apply { this.width = width; this.height = height }

        /** Builds the popup. */
        fun a() = CommPopupWindow(content ?: View(context), width, height)
    }
}
