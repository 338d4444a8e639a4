package com.xj.common.view.focus.focus.app

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import com.xj.base.base.fragment.BaseVmFragment
import com.xj.base.base.viewmodel.BaseViewModel

/**
 * A page that takes focus when it is shown: on resume, when nothing inside it is focused, focus
 * goes to its first focusable view. [getFocusLevel] is the page's depth (0 a main page, 1 a panel
 * over it).
 */
abstract class FocusableFragment<VM : BaseViewModel, DB : ViewDataBinding> : BaseVmFragment<VM, DB>() {

    abstract fun getFocusLevel(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        initView(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        val root = view ?: return
        if (!isHidden && !root.hasFocus()) root.post { if (!root.hasFocus()) root.requestFocus(View.FOCUS_DOWN) }
    }
}
