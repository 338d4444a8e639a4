package com.xj.winemu.ext

import android.view.View
import com.blankj.utilcode.util.Utils

/** The string resource with this id, in the app's language. */
fun Int.getResString(): String = Utils.getApp().getString(this)

/** Calls [block] with the new focus state each time this view gains or loses focus. */
fun View.state(block: (hasFocused: Boolean) -> Unit) {
    setOnFocusChangeListener { _, hasFocus -> block(hasFocus) }
}
