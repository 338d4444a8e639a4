package com.xj.common.utils

import android.app.Activity
import android.view.View
import java.lang.ref.WeakReference

/**
 * Remembers the last view that held focus on a page.
 */
class PageFocusHelper(@Suppress("unused") activity: Activity) {
    private var lastFocused: WeakReference<View>? = null

    val lastFocusedView: View? get() = lastFocused?.get()

    fun recordFocus(view: View) {
        lastFocused = WeakReference(view)
    }

}
