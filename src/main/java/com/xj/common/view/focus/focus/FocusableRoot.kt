package com.xj.common.view.focus.focus

import com.xj.common.view.focus.InterceptFocusEventConstraintLayout

/** A page or dialog that owns a focus container and remembers its last focused view. */
interface FocusableRoot {
    fun setFocusContainer(focusRoot: InterceptFocusEventConstraintLayout)

    fun getFocusContainer(): InterceptFocusEventConstraintLayout?

    var lastFocusedView: FocusableView?
}
