package com.xj.common.utils

import android.app.Activity
import android.view.View
import java.lang.ref.WeakReference

/**
 * Remembers the last view that held focus on a page, so focus can go back to it.
 */
class PageFocusHelper(activity: Activity) {
    private val activityRef = WeakReference(activity)
    private var lastFocused: WeakReference<View>? = null

    fun recordFocus(view: View) {
        lastFocused = WeakReference(view)
    }

    /** Gives focus back to the last recorded view; false when there is none left on the page. */
    fun restoreFocus(): Boolean {
        if (activityRef.get()?.isFinishing != false) return false
        val v = lastFocused?.get() ?: return false
        return v.isAttachedToWindow && v.requestFocus()
    }
}
