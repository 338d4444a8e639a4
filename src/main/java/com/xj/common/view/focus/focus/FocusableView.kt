package com.xj.common.view.focus.focus

/** A view that can be asked to take focus. */
interface FocusableView {
    fun requestFocusView(): Boolean

    fun obtainFocus() {
        requestFocusView()
    }
}
