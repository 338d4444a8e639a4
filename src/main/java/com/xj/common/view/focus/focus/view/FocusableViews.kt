/*
 * Gives the four layouts the FocusableView contract through one shared rule, takeFocus. The layout
 * takes focus itself when it can; otherwise focus searches downward for a focusable descendant.
 * setupFocusable opts a plain view in. FocusableLinearLayout also reports which of its direct
 * children now holds focus.
 */
package com.xj.common.view.focus.focus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.xj.common.view.focus.focus.FocusableView

/** Lets the view take focus by key and by touch-free calls. */
fun View.setupFocusable() {
    // Clickable as well as focusable, so the view also reacts to a click.
    isFocusable = true
    isClickable = true
}

/** Focus on the view itself, or else on its first focusable child. */
internal fun View.takeFocus(): Boolean = requestFocus() || (this as? android.view.ViewGroup)?.requestFocus(View.FOCUS_DOWN) == true

open class FocusableConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), FocusableView {
    override fun requestFocusView(): Boolean = takeFocus()
}

open class FocusableFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FocusableView {
    override fun requestFocusView(): Boolean = takeFocus()
}

/** Tells a listener which view inside it has just taken focus. */
open class FocusableLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), FocusableView {
    private var focusedChangedListener: ((View?) -> Unit)? = null

    fun setOnFocusedChangedListener(listener: (View?) -> Unit) {
        focusedChangedListener = listener
    }

    /**
     * child is the direct child that contains the newly focused view, not necessarily that view
     * itself. The listener runs after super, and fires again on each focus move inside that child.
     */
    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        focusedChangedListener?.invoke(child)
    }

    override fun requestFocusView(): Boolean = takeFocus()
}

open class FocusableNestedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr), FocusableView {
    override fun requestFocusView(): Boolean = takeFocus()
}
