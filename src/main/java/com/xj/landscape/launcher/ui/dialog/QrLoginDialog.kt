/*
 * Shows a gamepad-navigable dialog that signs the user in by scanning a WeChat QR code, with a QQ
 * tab that hides the code. initView wires focus styling, tab switching and click handlers, selects
 * the WeChat tab and starts fetching the QR image on a background coroutine, retrying about once a
 * second on failure while the fragment stays added. A LoginWechatEvent received over the channel
 * completes sign-in through UserManager and closes the dialog. B, Back or the floating menu also
 * close it, and onDestroyView stops the pending auth. The companion creates an instance and shows
 * it under its class-name tag.
 */
package com.xj.landscape.launcher.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.drake.channel.receiveEvent
import com.xj.base.adaptscreen.toAdaptiveSize
import com.xj.base.ext.setTintColor
import com.xj.common.concurrent.ExecutorUtils
import com.xj.common.dialog.BaseDialogFragment
import com.xj.common.user.UserManager
import com.xj.common.utils.click
import com.xj.common.utils.clickNonSound
import com.xj.common.utils.removeFocusedBorder
import com.xj.common.utils.setSelectedStyle
import com.xj.common.view.floatview.MenuFloatView
import com.xj.common.view.floatview.MenuIcon
import com.xj.common.view.floatview.MenuItem
import com.xj.common.view.focus.InterceptFocusEventConstraintLayout
import com.xj.common.view.focus.focus.FocusDirection
import com.xj.common.view.focus.focus.FocusableRoot
import com.xj.common.view.focus.focus.FocusableView
import com.xj.landscape.launcher.R
import com.xj.landscape.launcher.databinding.LlauncherDialogQrLoginBinding
import com.xj.landscape.launcher.event.LoginWechatEvent
import com.xj.winemu.ext.state
import kotlinx.coroutines.delay
import standin.wechat.DiffDevOAuthFactory

/**
 * 扫码登录弹窗
 */
class QrLoginDialog : BaseDialogFragment<LlauncherDialogQrLoginBinding>(),
    FocusableRoot {

    /**
     * Holds the container handed over through setFocusContainer, so focus navigation can read it
     * back with getFocusContainer.
     */
    private var focusRoot: InterceptFocusEventConstraintLayout? = null

    /**
     * Set through setDismissListener and invoked only from hideWechatQr, when the user switches to
     * the QQ tab.
     */
    private var dismissListener: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.llauncher_dialog_qr_login
    }

    override fun getDialogHeight(): Int {
        // Design size in adaptive units, converted to pixels for the current screen; the width
        // below works the same way.
        return 258.toAdaptiveSize().toPx()
    }

    override fun getDialogWidth(): Int {
        return 460.toAdaptiveSize().toPx()
    }

    override fun initView(bundle: Bundle?) {
        // 点击消费不通知下层
        binding.root.click {}

        binding.ivClose.click { dismissDialog() }

        setupFocusRoot(binding.clRoot)

        // Horizontal and shoulder moves on the tab row switch tabs: LEFT or L1 goes to QQ, RIGHT
        // or R1 goes to WeChat.
        binding.clTabs.setOnFocusEventListener {
            when (it.direction) {
                FocusDirection.LEFT, FocusDirection.L1 -> hideWechatQr()
                FocusDirection.RIGHT, FocusDirection.R1 -> showWechatQr()
                else -> {}
            }
            // Returning true marks every direction as handled, including the ignored ones, so the
            // tab row's own listener decides all moves.
            true
        }
        // The focused tab gets a 12-unit stroke with 4-unit corners and a light icon and label;
        // losing focus removes the border and dims both. The WeChat tab below mirrors this.
        binding.llQrLoginQq.state { hasFocused ->
            if (hasFocused) {
                binding.llQrLoginQq.setSelectedStyle(
                    focusStrokeWidthPx = 12.toAdaptiveSize().toPx(),
                    focusStrokeColor = Color.parseColor("#404245"),
                    focusCornerRadiusPx = 4.toAdaptiveSize().toPx()
                )
                binding.ivQrLoginQq.setTintColor(Color.parseColor("#F0F0F0"))
                binding.tvQrLoginQq.setTextColor(Color.parseColor("#F0F0F0"))
            } else {
                binding.llQrLoginQq.removeFocusedBorder()
                binding.ivQrLoginQq.setTintColor(Color.parseColor("#8A8F99"))
                binding.tvQrLoginQq.setTextColor(Color.parseColor("#8A8F99"))
            }
        }
        binding.llQrLoginQq.clickNonSound()
        binding.llQrLoginQq.click { hideWechatQr() }
        binding.llQrLoginWechat.state { hasFocused ->
            if (hasFocused) {
                binding.llQrLoginWechat.setSelectedStyle(
                    focusStrokeWidthPx = 12.toAdaptiveSize().toPx(),
                    focusStrokeColor = Color.parseColor("#404245"),
                    focusCornerRadiusPx = 4.toAdaptiveSize().toPx()
                )
                binding.ivQrLoginWechat.setTintColor(Color.parseColor("#F0F0F0"))
                binding.tvQrLoginWechat.setTextColor(Color.parseColor("#F0F0F0"))
            } else {
                binding.llQrLoginWechat.removeFocusedBorder()
                binding.ivQrLoginWechat.setTintColor(Color.parseColor("#8A8F99"))
                binding.tvQrLoginWechat.setTextColor(Color.parseColor("#8A8F99"))
            }
        }
        binding.llQrLoginWechat.clickNonSound()
        binding.llQrLoginWechat.click { showWechatQr() }

        // A confirmed scan signs the user in and closes the dialog.
        receiveEvent<LoginWechatEvent> { UserManager.loginWechat(it.openid); dismissDialog() }

        // WeChat is the default tab, so its QR view is visible and focused before the first image
        // arrives.
        showWechatQr()
        loadWechatQrCode()

        // obtain may return null, in which case the ?. chain adds no B menu item and shows
        // nothing.
        MenuFloatView.obtain(this)?.addMenuItem(MenuItem(icon = MenuIcon.B, onClick = {
            dismissDialog()
        }))?.show()
    }

    /**
     * 关闭弹窗
     */
    fun dismissDialog() {
        dismiss(true)
    }

    override fun onDestroyView() {
        // A closed dialog stops the pending scan sign-in, so it no longer polls into this dialog.
        DiffDevOAuthFactory.getDiffDevOAuth().stopAuth()
        super.onDestroyView()
    }

    /**
     * 设置切换到QQ登录时的回调
     */
    fun setDismissListener(listener: () -> Unit): QrLoginDialog {
        // Returns the dialog itself, so the call can be chained after showInActivity.
        this.dismissListener = listener
        return this
    }

    override fun setFocusContainer(focusRoot: InterceptFocusEventConstraintLayout) {
        this.focusRoot = focusRoot
    }

    override fun getFocusContainer(): InterceptFocusEventConstraintLayout? {
        return focusRoot
    }

    /**
     * Required by FocusableRoot; it starts null, meaning no earlier focused view is recorded.
     */
    override var lastFocusedView: FocusableView? = null

    /**
     * 加载微信登录二维码
     */
    fun loadWechatQrCode(delayMs: Int = 0) {
        // Runs off the main thread; the bitmap is set only inside runOnMain in the success
        // callback.
        ExecutorUtils.launch {
            // Any positive delayMs waits a fixed 1000 ms, so a retry passing 1000 pauses one
            // second before its request.
            if (delayMs > 0) {
                delay(1000)
            }
            // On failure it calls itself with 1000 while the fragment is still added, so requests
            // repeat about once a second until one succeeds or the dialog is removed.
            QrLoginHelper.getWechatLoginQrCode(onQrCode = { qrCode ->
                // 加载二维码图片
                ExecutorUtils.runOnMain {
                    // The callback can arrive after the view is gone; checking view first skips
                    // the update then. Bytes that are not an image decode to null, which clears
                    // the ImageView.
                    if (view != null) binding.ivQrWechat.setImageBitmap(
                        android.graphics.BitmapFactory.decodeByteArray(
                            qrCode, 0, qrCode.size
                        )
                    )
                }
            }, onFailure = {

                if (isAdded) loadWechatQrCode(1000)
            })
        }
    }

    /**
     * 隐藏微信二维码
     */
    fun hideWechatQr() {
        // Switching to QQ hides the code, moves focus to the QQ entry and notifies the listener;
        // after 1000 ms the WeChat code is shown again and focus returns to its tab.
        binding.ivQrWechat.visibility = View.GONE
        binding.llQrLoginQq.requestFocusView()
        dismissListener?.invoke()
        ExecutorUtils.runOnMainDelayed(1000) {
            showWechatQr()
        }
    }

    fun showWechatQr() {
        binding.ivQrWechat.visibility = View.VISIBLE
        binding.llQrLoginWechat.requestFocusView()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // 消除背景黑屏闪动
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)  // 移除背景调暗
            setDimAmount(0f)
        }

        // Only ACTION_UP is acted on, so B or Back closes the dialog once per press; the matching
        // down event and all other keys return false and pass on.
        dialog.setOnKeyListener { _, _, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BACK -> {
                        dismissDialog()
                        true
                    }

                    else -> false
                }
            } else false
        }
        return dialog
    }

    companion object {

        /**
         * 在Activity中显示对话框
         */
        fun showInActivity(activity: FragmentActivity): QrLoginDialog {
            // Uses the activity's supportFragmentManager, so the dialog is shown at activity
            // level.
            return showInFragmentManager(activity.supportFragmentManager)
        }

        /**
         * 在Fragment中显示对话框
         */
        fun showInFragmentManager(fragmentManager: FragmentManager): QrLoginDialog {
            return QrLoginDialog().apply {
                // Starts with an empty arguments Bundle; the tag is the class's simple name,
                // "QrLoginDialog".
                arguments = Bundle()
                show(fragmentManager, QrLoginDialog::class.simpleName)
            }
        }
    }
}
