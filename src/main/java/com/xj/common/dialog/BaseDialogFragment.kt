package com.xj.common.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import com.xj.common.view.focus.InterceptFocusEventConstraintLayout
import com.xj.common.view.focus.focus.FocusableRoot

/**
 * A dialog of a fixed size whose content is a data-binding layout.
 */
abstract class BaseDialogFragment<B : ViewDataBinding> : DialogFragment() {
    lateinit var binding: B
        private set

    abstract fun getLayoutId(): Int

    /** Size in px; WRAP_CONTENT by default. */
    open fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getDialogWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    abstract fun initView(bundle: Bundle?)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(getDialogWidth(), getDialogHeight())
    }

    /** Makes [root] the focus container of this dialog (when it is a [FocusableRoot]). */
    fun setupFocusRoot(root: InterceptFocusEventConstraintLayout) {
        (this as? FocusableRoot)?.setFocusContainer(root)
        root.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    /** Closes the dialog; with [allowStateLoss] also after the host saved its state. */
    fun dismiss(allowStateLoss: Boolean) {
        if (allowStateLoss) dismissAllowingStateLoss() else dismiss()
    }
}
