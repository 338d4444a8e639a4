/*
 * Stand-in for HighlightPro (com.github.hyy920109:GuidePro, not served): a coloured mask laid
 * over an activity's window until dismissed.
 */
package com.hyy.highlightpro

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.hyy.highlightpro.parameter.HighlightParameter

class HighlightPro private constructor(private val activity: Activity) {
    private var parameters: List<HighlightParameter> = emptyList()
    private var backgroundColor = Color.parseColor("#80000000")
    private var mask: View? = null

    fun setHighlightParameter(block: () -> HighlightParameter): HighlightPro {
        // The parameter is kept but never read, so the mask has no cut-out, unlike HighlightPro,
        // which leaves the highlighted view uncovered.
        parameters = listOf(block())
        return this
    }

    fun setBackgroundColor(color: Int): HighlightPro {
        backgroundColor = color
        return this
    }

    fun show() {
        if (mask != null) return
        val decor = activity.window.decorView as ViewGroup
        mask = View(activity).also {
            it.setBackgroundColor(backgroundColor)
            decor.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun dismiss() {
        mask?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mask = null
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): HighlightPro = HighlightPro(activity)
    }
}
