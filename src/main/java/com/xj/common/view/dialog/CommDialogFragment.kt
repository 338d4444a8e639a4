/*
 * Builds a confirm dialog's view in code from the texts in its arguments Bundle and reports a
 * result through a callback. Button clicks go through finish, which sends the result and then
 * dismisses. Back or another cancel goes through onCancel, which sends RESULT_CANCEL. send's flag
 * lets only the first of these reach the callback. newInstance is the only shown code that sets
 * the texts, colors and callback.
 */
package com.xj.common.view.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.xj.common.R
import com.xj.common.utils.dp
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder

/**
 * A confirm dialog: title, message, OK and cancel. The callback gets [RESULT_OK] or
 * [RESULT_CANCEL] (also for back), then the dialog closes.
 */
class CommDialogFragment : DialogFragment() {
    /**
     * These two are kept in the instance, not in the arguments Bundle like the texts.
     */
    private var callback: ((Int) -> Unit)? = null
    private var colors: IntArray? = null
    /**
     * Set by the first send, so a later tap or cancel no longer reaches the callback.
     */
    private var resultSent = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // The window's own background is cleared so that only the rounded gradient set below
            // shows.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val ctx = requireContext()
        fun text(value: String?, size: Float, color: Int) = TextView(ctx).apply {
            text = value; textSize = size; setTextColor(color); gravity = Gravity.CENTER
        }
        fun button(label: String?, result: Int) = text(label, 16f, Color.WHITE).apply {
            // RESULT_OK maps to comm_dialog_ok; any other result gets comm_dialog_cancel.
            id = if (result == RESULT_OK) R.id.comm_dialog_ok else R.id.comm_dialog_cancel
            isFocusable = true
            setPadding(24.dp, 10.dp, 24.dp, 10.dp)
            setOnFocusChangeListener { v, f -> if (f) v.showFocusBorder(20.dp) else v.hideFocusBorder() }
            setOnClickListener { finish(result) }
        }
        val ok = button(args.getString(ARG_OK), RESULT_OK)
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(32.dp, 24.dp, 32.dp, 24.dp)
            // With no colors given, both stops are the same shade, so the backdrop is flat. The
            // gradient takes an array of stops, hence two entries.
            val c = colors ?: intArrayOf(Color.parseColor("#2B2D31"), Color.parseColor("#2B2D31"))
            background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c).apply { cornerRadius = 12.dp.toFloat() }
            addView(text(args.getString(ARG_TITLE), 20f, Color.WHITE))
            addView(text(args.getString(ARG_MESSAGE), 15f, Color.parseColor("#CCFFFFFF")).apply { setPadding(0, 12.dp, 0, 20.dp) })
            addView(LinearLayout(ctx).apply {
                addView(ok)
                addView(button(args.getString(ARG_CANCEL), RESULT_CANCEL))
            })
            // Posted so that focus is requested after the view is attached, which puts the initial
            // focus on OK.
            ok.post { ok.requestFocus() }
        }
    }

    /**
     * Back or an outside cancel reports RESULT_CANCEL here; the dismiss in finish does not route
     * through onCancel.
     */
    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        send(RESULT_CANCEL)
    }

    /**
     * The result is sent before dismissing, so the callback runs while the dialog is still shown.
     */
    private fun finish(result: Int) {
        send(result)
        dismissAllowingStateLoss()
    }

    private fun send(result: Int) {
        if (resultSent) return
        resultSent = true
        callback?.invoke(result)
    }

    companion object {
        const val RESULT_OK = 1
        const val RESULT_CANCEL = 2
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_OK = "ok"
        private const val ARG_CANCEL = "cancel"

        /** [colors]: backdrop gradient, top to bottom. */
        fun newInstance(
            title: String?, message: String?, okText: String?, cancelText: String?,
            colors: IntArray? = null, callback: (Int) -> Unit,
        ) = CommDialogFragment().apply {
            // The texts go into the arguments, which onCreateView reads with requireArguments;
            // that call throws for an instance built without this factory.
            arguments = Bundle().apply {
                putString(ARG_TITLE, title); putString(ARG_MESSAGE, message)
                putString(ARG_OK, okText); putString(ARG_CANCEL, cancelText)
            }
            this.colors = colors
            this.callback = callback
        }
    }
}
