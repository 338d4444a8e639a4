package com.xj.common.view.floatview

import android.content.Context
import androidx.annotation.StringRes

/** One entry of the float menu: a key icon, an optional label and its action. */
class MenuItem(val icon: MenuIcon, val text: String? = null, val onClick: () -> Unit) {
    @StringRes
    private var textRes = 0

    constructor(icon: MenuIcon, @StringRes textRes: Int, onClick: () -> Unit) : this(icon, null, onClick) {
        this.textRes = textRes
    }

    fun label(context: Context): String = text ?: if (textRes != 0) context.getString(textRes) else ""

    companion object {
        fun backItem(onClick: () -> Unit) = MenuItem(MenuIcon.B, null, onClick)
    }
}
