/*
 * Shows a full-screen, heavily dimmed loading dialog with a spinning image and an optional title.
 * setTitle stores text that onCreateDialog copies into the layout once, so it has to be called
 * before the dialog is created. The spin starts in onStart and stops in onStop, so it runs only
 * while the dialog is started. Touching outside does not close it; the back key is handled by an
 * explicit listener.
 */
package com.xj.psplay.ui.home

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.gyf.immersionbar.ImmersionBar
import com.xiaoji.module.psstream.R
import com.xiaoji.module.psstream.databinding.DialogWakeLoadingBinding

class WakeLoadingDialog : DialogFragment() {

    private lateinit var mDataBind: DialogWakeLoadingBinding

    /**
     * When null, the title text from the layout stays in place.
     */
    private var mTitle: String? = null

    private fun startLoadingAnimation() {
        // Rotates about the image's centre (pivots 0.5, 0.5) from 0 to 360 degrees; at 1500 ms per
        // turn that is 240 degrees per second, constant because of the linear interpolator, with
        // repeatCount -1 repeating without end.
        val rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.duration = 1500
        rotateAnimation.repeatCount = -1
        rotateAnimation.interpolator = LinearInterpolator()
        mDataBind.loadingIv.startAnimation(rotateAnimation)
    }

    /**
     * Does nothing when no animation is attached to the image.
     */
    private fun stopLoadingAnimation() {
        val animation = mDataBind.loadingIv.animation
        if (animation != null) {
            animation.cancel()
            mDataBind.loadingIv.clearAnimation()
        }
    }

    /**
     * Has no effect on a dialog that has already been created, since the title is copied only in
     * onCreateDialog.
     */
    fun setTitle(title: String? = null) {
        mTitle = title
    }

    /******************************************* 重写的方法区域 *******************************************/
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireActivity(), 0)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDataBind = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.dialog_wake_loading, null, false
        )
        dialog.setContentView(mDataBind.root)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setDimAmount(0.8f)
        // Turns off cancelling by outside touch and by the dialog's own back handling; the key
        // listener below still dismisses it on back.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                true
            } else
                false
        }
        mTitle?.let {
            mDataBind.tvTitle.text = it
        }
        return dialog
    }

    override fun onStart() {
        // By onStart, onCreateDialog has already inflated mDataBind, so loadingIv is available
        // here.
        startLoadingAnimation()
        super.onStart()
        ImmersionBar.with(this).init()
    }

    override fun onStop() {
        // Pairs with onStart, so the spinner stops whenever the dialog stops and starts again when
        // it restarts.
        stopLoadingAnimation()
        super.onStop()
    }
}
