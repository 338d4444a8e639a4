/*
 * A popup option that pairs its label with a click action and a mutable selected flag; the label
 * can also come from a string resource.
 */
package com.xj.psplay.ui.setting.poupu

import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils

data class Operation(
    val text: String,
    var isSelect: Boolean = false,
    val onClick: () -> Unit
) {
    constructor(
        @StringRes resId: Int,
        onClick: () -> Unit
    ) : this(
        text = Utils.getApp().getString(resId),
        onClick = onClick
    )
}
