/*
 * A centered full-screen popup offering a confirm and a cancel choice, driven by touch or by
 * gamepad focus. onCreate binds the layout and fills the texts. After a post it registers a global
 * focus listener and focuses the confirm item. Focus changes mark the focused item selected,
 * enlarge it and set selectedIndex (1 confirm, 2 cancel). Clicks, or the A button, pass
 * selectedIndex to onSelectedCallback and dismiss. onSelectedCallback is lateinit, so it must be
 * assigned before any choice is made.
 */
package com.xj.cloud.view.popup

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.blankj.utilcode.util.LogUtils
import com.hjq.shape.layout.ShapeLinearLayout
import com.lxj.xpopup.core.CenterPopupView
import com.xj.base.ext.toGone
import com.xj.cloud.databinding.CloudPopupHomeCommonFocusBinding
import com.xj.common.R
import com.xj.common.utils.startScaleAnim

@SuppressLint("ViewConstructor")
class CommonHomeFocusDialog protected constructor(
) : CenterPopupView(null) {
    //取消文字
    var cancelText: String? = null

    //确定文字
    var confirmText: String? = null

    //标题文字
    var titleText: String? = null

    //描述文字
    var descText: String? = null

    //是否隐藏关闭按钮
    var hideCloseButton: Boolean = false

    //布局
    private lateinit var binding: CloudPopupHomeCommonFocusBinding

    //默认使用确定选项
    private var selectedIndex = 0

    //选中结果回调
    lateinit var onSelectedCallback: (index: Int) -> Unit

    //焦点改变监听
    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    //可获取焦点控件集合
    private val whiteFocusLazy = lazy {
        // Built lazily on first use, which has to come after binding is assigned in onCreate;
        // these two layouts are the only views allowed to keep focus.
        listOf(
            binding.cancelLayout,
            binding.confirmLayout,
        )
    }
    private val whiteFocusList: List<ShapeLinearLayout> by whiteFocusLazy

    override fun getImplLayoutId(): Int {
        return com.xj.cloud.R.layout.cloud_popup_home_common_focus
    }

    override fun onCreate() {
        super.onCreate()
        dialog?.window?.let {
            // The flag is passed as both value and mask, so only the fullscreen bit changes.
            WindowManager.LayoutParams.FLAG_FULLSCREEN.apply { it.setFlags(this, this) }
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION).apply {
                // Immersive sticky together with the fullscreen and hide-navigation flags hides
                // both system bars.
                it.decorView.systemUiVisibility = this
            }
        }
        // The !! throws if the inflated view is not a data-binding layout.
        binding = DataBindingUtil.bind(popupImplView)!!
        binding.closeIv.setOnClickListener(::onCloseClick)
        // INVISIBLE rather than gone, so the close icon still takes up its space.
        if (hideCloseButton) binding.closeIv.visibility = View.INVISIBLE
        // Deferred with post so focus setup runs after the current layout pass.
        binding.root.rootView.post {
            //注册布局焦点改变回调
            focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener(::onGlobalFocusChanged)
            binding.root.rootView.viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
            binding.confirmLayout.requestFocus()
            // Set directly so the initial state does not depend on the listener firing; this sets
            // selectedIndex to 1, and the following call only shrinks cancel.
            setConfirmSelected(true)
            setCancelSelected(false)
        }
        binding.titleTv.text = titleText
        binding.descTv.text = descText
        binding.confirmTv.text = confirmText
        binding.cancelTv.text = cancelText
        if (descText.isNullOrBlank()) binding.descTv.toGone()
        binding.cancelLayout.setOnClickListener(::onCancelClick)
        // The touch handlers move focus and return false, so the click listener still fires.
        binding.cancelLayout.setOnTouchListener(::onCancelTouch)
        binding.confirmLayout.setOnClickListener(::onConfirmClick)
        binding.confirmLayout.setOnTouchListener(::onConfirmTouch)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only key-down is handled; the event always reaches super afterwards.
        if (event?.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                // Both branches report the current selectedIndex, so A reports whichever item
                // focus last selected.
                if (binding.confirmLayout.isFocusable) {
                    onSelectedCallback.invoke(selectedIndex)
                    dismiss()
                } else if (binding.cancelLayout.isFocusable) {
                    onSelectedCallback.invoke(selectedIndex)
                    dismiss()
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dismiss() {
        // Detaches the listener so focus changes after dismissal do not touch the views.
        binding.root.viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener)
        super.dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onCancelTouch(view: View, event: MotionEvent): Boolean {
        view.requestFocus()
        return false
    }

    private fun onConfirmTouch(view: View, event: MotionEvent): Boolean {
        view.requestFocus()
        return false
    }

    /**
     * Example: focus moves from confirm to cancel, so cancel is selected and enlarged with index
     * 2, then confirm shrinks.
     */
    private fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        if (isInWhiteFocusList(newFocus)) {
            LogUtils.w("Focus-->  newFocus--> $newFocus")
            when (newFocus?.id) {
                binding.confirmLayout.id -> setConfirmSelected(true)
                binding.cancelLayout.id -> setCancelSelected(true)
            }
            when (oldFocus?.id) {
                binding.confirmLayout.id -> setConfirmSelected(false)
                binding.cancelLayout.id -> setCancelSelected(false)
            }
        } else {
            LogUtils.w("Focus-->  oldFocus--> $oldFocus")
            // Focus leaving the two layouts is pulled back to the previous view; nothing happens
            // when oldFocus is null.
            oldFocus?.requestFocus()
        }
    }

    private fun onCancelClick(view: View) {
        // Clicks set the index themselves, since a touch click may not have produced a focus
        // change first.
        selectedIndex = 2
        onSelectedCallback.invoke(selectedIndex)
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        selectedIndex = 1
        onSelectedCallback.invoke(selectedIndex)
        dismiss()
    }

    fun isInWhiteFocusList(view: View?): Boolean {
        if (view == null) return false
        // Matches by equals on the two layout instances.
        return whiteFocusList.contains(view)
    }

    fun setCancelSelected(selected: Boolean) {
        binding.cancelLayout.isSelected = selected
        binding.cancelTv.isSelected = selected
        if (selected) {
            selectedIndex = 2
            // Selected items scale to the 286dp dimension, unselected ones to 270dp.
            binding.cancelLayout.startScaleAnim(R.dimen.comm_l_width_286dp)
        } else binding.cancelLayout.startScaleAnim(R.dimen.comm_l_width_270dp)
    }

    fun setConfirmSelected(selected: Boolean) {
        binding.confirmLayout.isSelected = selected
        binding.confirmTv.isSelected = selected
        if (selected) {
            selectedIndex = 1
            binding.confirmLayout.startScaleAnim(R.dimen.comm_l_width_286dp)
        } else binding.confirmLayout.startScaleAnim(R.dimen.comm_l_width_270dp)
    }
}
