/*
 * Shows a small title-less dialog listing four fixed menu strings and reports which one the user
 * picks. onCreateDialog sets up the window, inflates the binding and then calls initRecyclerView,
 * which wires up the adapter, the focus styling and the click handling. A click dismisses the
 * dialog and passes the item's position and text to the callback stored by click(). onDismiss then
 * runs onDialogDismissListener, so the owner hears of every dismissal, whether by item or by back
 * key.
 */
package com.xj.psplay.ui.home

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.gyf.immersionbar.ImmersionBar
import com.hjq.shape.layout.ShapeConstraintLayout
import com.xiaoji.module.psstream.databinding.DialogPsMenuBinding
import com.xiaoji.module.psstream.databinding.ItemMenuBinding
import com.xj.common.utils.clearBorder
import com.xj.common.utils.getDimen
import com.xj.common.utils.showBorder
import com.xj.language.R

class MenuDialog : DialogFragment() {
    /**
     * Invoked from onDismiss, so it runs after an item click as well as after the back key closes
     * the dialog.
     */
    var onDialogDismissListener: (() -> Unit)? = null

    /**
     * Read only when an item is clicked, so it may be set at any time before that; it receives the
     * adapter position (0 to 3) and the item's text.
     */
    private var mClickCallback: ((Int, String) -> Unit)? = null

    private lateinit var mDataBind: DialogPsMenuBinding

    /**
     * Calling with no argument or null clears the callback, after which a click only dismisses the
     * dialog.
     */
    fun click(block: ((Int, String) -> Unit)? = null) {
        mClickCallback = block
    }

    /**
     * Needs mDataBind to be inflated already, which is why onCreateDialog calls it after
     * inflating.
     */
    private fun initRecyclerView() {
        mDataBind.rvMain.linear().setup {
            addType<String>(com.xiaoji.module.psstream.R.layout.item_menu)
            onCreate {
                val tvTitle = itemView.findViewById<TextView>(com.xiaoji.module.psstream.R.id.tvTitle)
                val layItem = itemView.findViewById<ShapeConstraintLayout>(com.xiaoji.module.psstream.R.id.item)
                // A focused item gets a border and white text; losing focus removes the border and
                // restores the translucent text, so only the focused row looks highlighted.
                layItem.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        layItem.showBorder(getDimen(com.xj.base.R.dimen.dp_6))
                        tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                    } else {
                        layItem.clearBorder()
                        tvTitle.setTextColor(Color.parseColor("#99FAFAFA"))
                    }
                }
                val itemBinding = getBinding<ItemMenuBinding>()
                // A touch moves focus onto the item, so the focus highlight follows touch as well
                // as key navigation; returning false leaves the touch for the click handler.
                itemBinding.item.setOnTouchListener { v, _ ->
                    v.requestFocus()
                    false
                }
            }
            onBind {
                val item = getModel<String>()
                val title = itemView.findViewById<TextView>(com.xiaoji.module.psstream.R.id.tvTitle)
                title.text = item
            }
        }.models = listOf(
            getString(R.string.psstream_menu_connect),
            getString(R.string.psstream_menu_awake),
            getString(R.string.psstream_menu_create),
            getString(R.string.psstream_menu_delete)
        )
        // Posted so it runs after layout, when the holder for position 0 exists; before layout the
        // lookup returns null and no row would get focus.
        mDataBind.rvMain.post {
            mDataBind.rvMain.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
        // For example, tapping the third row passes 2 and the psstream_menu_create string to the
        // callback.
        mDataBind.rvMain.bindingAdapter.onClick(com.xiaoji.module.psstream.R.id.item) {
            dismiss()
            mClickCallback?.invoke(layoutPosition, getModel<String>())
        }
    }

    /******************************************* 重写的方法区域 *******************************************/
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Builds a new Dialog with theme 0, which falls back to the activity's default dialog
        // theme; the dialog from super is not used.
        val dialog = Dialog(requireActivity(), 0)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDataBind = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            com.xiaoji.module.psstream.R.layout.dialog_ps_menu, null, false
        )
        dialog.setContentView(mDataBind.root)
        // The window wraps the list, the transparent background lets the layout draw its own
        // shape, and a 0.4 dim darkens what lies behind.
        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setDimAmount(0.4f)
        // The back key dismisses the dialog and is consumed; other keys pass through for focus
        // navigation in the list.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                true
            } else
                false
        }
        initRecyclerView()
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDialogDismissListener?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Applies the ImmersionBar setup each time the dialog starts.
        ImmersionBar.with(this).init()
    }

    override fun onStop() {
        super.onStop()
    }
}
