package com.xj.base.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.xj.base.base.GenericTypes
import com.xj.base.base.viewmodel.BaseViewModel

/**
 * Base of the setting pages: inflates [getLayoutId] through data binding, makes the page's own
 * view model (the VM type argument), then runs the hooks in this order once the view exists:
 * [checkSettingType], [initArguments] with the fragment's arguments, [initData], [initObserver].
 */
abstract class BaseVmFragment<VM : BaseViewModel, DB : ViewDataBinding> : Fragment() {

    private var mBinding: DB? = null
    private lateinit var mViewModel: VM

    abstract fun getLayoutId(): Int

    /** Title of the page (string resource), 0 for none. */
    open fun getTitleRes(): Int = 0

    open fun checkSettingType() {}

    open fun initArguments(bundle: Bundle?) {}

    open fun initData() {}

    open fun initObserver() {}

    /** The page's binding; only between onCreateView and onDestroyView. */
    open fun getBinding(): DB = checkNotNull(mBinding) { "binding used outside the view's life" }

    open fun getViewModel(): VM = mViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vmClass = GenericTypes.typeArgument<VM>(javaClass, BaseVmFragment::class.java, 0)
        mViewModel = ViewModelProvider(this)[vmClass]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<DB>(inflater, getLayoutId(), container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        mBinding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkSettingType()
        initArguments(arguments)
        initData()
        initObserver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mBinding?.unbind()
        mBinding = null
    }
}
