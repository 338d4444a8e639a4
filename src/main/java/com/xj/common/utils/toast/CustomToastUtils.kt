/*
 * Shows a string resource as a short toast through Toaster.
 */
package com.xj.common.utils.toast

import androidx.annotation.StringRes

object CustomToastUtils {
    @JvmStatic
    fun show(@StringRes res: Int) = Toaster.show(res)
}
