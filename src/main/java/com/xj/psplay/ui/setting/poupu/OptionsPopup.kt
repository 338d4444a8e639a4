/*
 * Shows a popup list of Operation entries beside an anchor view. Callers chain the builder-style
 * setters to fill the operation list and set the optional mask and dismiss callback, then call
 * show(anchor). show builds the list, sizes and positions the window, and ties dismissal to the
 * mask and the callback. Clicking an entry runs its onClick and then closes the popup.
 */
package com.xj.psplay.ui.setting.poupu

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.hyy.highlightpro.HighlightPro
import com.hyy.highlightpro.parameter.HighlightParameter
import com.xiaoji.module.psstream.R
import com.xiaoji.module.psstream.databinding.PsstreamPopupOptionsBinding
import com.xiaoji.module.psstream.databinding.PsstreamPopupOptionsItemBinding
import com.xj.base.adaptscreen.toAdaptiveSize
import com.xj.base.adaptscreen.adaptWidth
import com.xj.base.ext.gone
import com.xj.base.ext.visible
import com.xj.base.ext.s
import com.xj.base.util.ScreenUtils
import com.xj.common.utils.click
import com.xj.common.utils.clickNonSound
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder
import com.xj.common.view.focus.focus.view.FocusableFrameLayout
import com.xj.common.view.popup.CommPopupWindow
import java.lang.ref.WeakReference
import kotlin.math.min

class OptionsPopup {
    /**
     * Both are assigned only inside show, so any click handler or other use before show runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: PsstreamPopupOptionsBinding
    private lateinit var popupWindow: CommPopupWindow

    /**
     * In adaptive units, each row is 37 tall with a gap of 2; both feed the height formula in
     * show.
     */
    private val itemHeight = 37.toAdaptiveSize().toPx()
    private val itemSpacing = 2.toAdaptiveSize().toPx()
    private val operations = mutableListOf<Operation>()

    /**
     * Appends without removing duplicates, and returns this so calls can be chained;
     * clearOperations empties the list.
     */
    fun addOperations(operations: List<Operation>): OptionsPopup {
        this.operations.addAll(operations)
        return this
    }

    fun addOperations(vararg operations: Operation): OptionsPopup {
        this.operations.addAll(operations)
        return this
    }

    private fun createItemView(operation: Operation): View {
        val container = FocusableFrameLayout(binding.root.context)

        val textView = TextView(binding.root.context).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            text = operation.text
            textSize = 14.toAdaptiveSize().px
            setTextColor(Color.parseColor("#A8ABB2"))
        }

        container.setPadding(24.toAdaptiveSize().toPx(), 0, 24.toAdaptiveSize().toPx(), 0)
        container.addView(
            textView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        container.click {
            operation.onClick.invoke()
            popupWindow.dismiss()
        }
        container.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                container.showFocusBorder(4.toAdaptiveSize().toPx())
                textView.setTextColor(Color.parseColor("#FAFAFA"))
            } else {
                container.hideFocusBorder()
                textView.setTextColor(Color.parseColor("#A8ABB2"))
            }
        }
        return container
    }

    fun addOperation(operation: Operation): OptionsPopup {
        this.operations.add(operation)
        return this
    }

    fun clearOperations(): OptionsPopup {
        this.operations.clear()
        return this
    }

    /**
     * Holding the activity weakly means the popup does not keep it alive. If the activity was null
     * or has been collected by the time show runs, no mask is drawn.
     */
    private var activityReference: WeakReference<Activity>? = null
    private var highlightViewRadius = 0f

    /**
     * Only the activity decides whether show draws the mask; the radius is stored here.
     */
    fun displayMask(activity: Activity?, highlightViewRadius: Float): OptionsPopup {
        this.activityReference = WeakReference(activity)
        this.highlightViewRadius = highlightViewRadius
        return this
    }

    private var onDismiss: (() -> Unit)? = null

    fun setOnDismiss(onDismiss: () -> Unit): OptionsPopup {
        this.onDismiss = onDismiss
        return this
    }

    fun show(anchor: View) {
        val context = anchor.context

        // This is null when no activity is available. When one is, the HighlightPro overlay uses
        // default parameters and a semi-transparent black background, and it is shown before the
        // popup is built.
        var highlight =
            activityReference?.get()?.let {
                HighlightPro.with(it).apply {
                    setHighlightParameter {
                        HighlightParameter.Builder()
                            .build()
                    }
                    setBackgroundColor(Color.parseColor("#66000000"))
                    show()
                }
            }

        binding = PsstreamPopupOptionsBinding.inflate(LayoutInflater.from(context))

        binding.recyclerView.linear().setup {
            addType<Operation>(R.layout.psstream_popup_options_item)
            onBind {
                val item = getModel<Operation>()
                val binding = getBinding<PsstreamPopupOptionsItemBinding>()
                binding.tvName.text = item.text

                // The popup is dismissed after the operation's action has run, which also triggers
                // the dismiss listener set below.
                itemView.click {
                    item.onClick.invoke()
                    popupWindow.dismiss()
                }

                itemView.clickNonSound()

                itemView.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        itemView.showFocusBorder(8.toAdaptiveSize().toPx())
                        binding.tvName.setTextColor(Color.parseColor("#FAFAFA"))
                    } else {
                        itemView.hideFocusBorder()
                        binding.tvName.setTextColor(Color.parseColor("#99FFFFFF"))
                    }
                }

                // Rows that are bound with isSelect set take focus and show the check mark; all
                // other rows drop focus and hide it.
                if (item.isSelect) {
                    itemView.requestFocus()
                    binding.ivChecked.visible()
                } else {
                    itemView.clearFocus()
                    binding.ivChecked.gone()
                }
            }
        }.models = operations

        // This scrolls to the first selected entry only; the break ignores any later ones.
        for ((i,x) in operations.withIndex()) {
            if (!x.isSelect) continue
            binding.recyclerView.scrollToPosition(i)
            break
        }

        // For example, 5 entries give 37×5 + 2×4 = 193 units, so the height stays 193. 8 entries
        // give 296 + 14 = 310 units, which is capped at 256, and the list scrolls inside that.
        val height = min(
            itemHeight * operations.size + itemSpacing * (operations.size - 1),
            256.toAdaptiveSize().toPx()
        )

        popupWindow = CommPopupWindow.Builder(context)
            .c(binding.root)
            .d(
                ViewGroup.LayoutParams.WRAP_CONTENT, height
            ).a()

        // This is set before showAtLocation so that every dismissal removes the mask and calls the
        // caller's callback.
        popupWindow.setOnDismissListener {
            highlight?.dismiss()
            onDismiss?.invoke()
        }

        val rect = anchor.s()

        // The popup starts level with the anchor's top, then is clamped.
        var y = rect.top

        // Keep the popup vertically inside the screen
        if (y < 30.toAdaptiveSize().toPx()) {
            y = 30.toAdaptiveSize().toPx()
        }

        // This runs after the 30-unit floor, so it wins when both apply and can lift the popup
        // above that floor.
        if (y + height > ScreenUtils.f().b()) {
            y = ScreenUtils.f().b() - height
        }

        // With END gravity, the 60-unit x offset is measured from the right edge of the window,
        // not from the anchor.
        popupWindow.showAtLocation(
            anchor, Gravity.END or Gravity.TOP, 60.adaptWidth.toPx(), y
        )
    }

    companion object {
        /**
         * A shortcut that shows the popup with no mask and no dismiss callback.
         */
        fun show(anchor: View, operations: List<Operation>) {
            OptionsPopup().addOperations(operations).show(anchor)
        }
    }
}
