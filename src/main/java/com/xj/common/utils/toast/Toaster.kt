/*
 * Looks strings up in the application context and posts each toast to the main thread through
 * VUiKit. Because of that post, callers need not be on the main thread.
 */
package com.xj.common.utils.toast

import android.widget.Toast
import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils

/**
 * Short toasts, shown on the main thread.
 */
object Toaster {
    @JvmStatic
    fun show(text: CharSequence?) {
        // Null or empty text shows nothing.
        if (text.isNullOrEmpty()) return
        val app = Utils.getApp()
        com.xj.common.utils.VUiKit.post { Toast.makeText(app, text, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun show(@StringRes res: Int) = show(Utils.getApp().getString(res))
}
