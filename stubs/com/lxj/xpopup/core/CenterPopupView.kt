/*
 * Stand-in for lxj XPopup's CenterPopupView (com.github.li-xiaojun:XPopup, not served): a popup
 * shown in a full-screen dialog of its activity, its content (getImplLayoutId) centred; onCreate
 * runs once, before the first show.
 */
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.ActivityUtils

abstract class CenterPopupView(context: Context?) :
    FrameLayout(context ?: checkNotNull(ActivityUtils.getTopActivity()) { "no activity to show the popup in" }) {

    /** The dialog the popup is shown in (made by show). */
    var dialog: Dialog? = null

    /** The content inflated from getImplLayoutId. */
    lateinit var popupImplView: View

    private var created = false

    protected open fun getImplLayoutId(): Int = 0

    protected open fun onCreate() {}

    open fun show(): CenterPopupView {
        val dialog = dialog ?: Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).also {
            it.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
            it.setContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            dialog = it
        }
        if (!created) {
            popupImplView = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            addView(popupImplView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            created = true
            onCreate()
        }
        dialog.show()
        return this
    }

    open fun dismiss() {
        dialog?.dismiss()
    }
}
