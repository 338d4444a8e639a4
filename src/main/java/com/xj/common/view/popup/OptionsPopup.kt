/*
 * Builds a rounded vertical list of text rows in code, one per option, and shows it in a
 * CommPopupWindow below the anchor. Each row's click runs the option's action and then dismisses
 * the popup. Focus starts on the selected row, or on the first row when none is selected.
 */
package com.xj.common.view.popup

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.xj.common.utils.dp
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder

/**
 * A list of options beside [anchor]; the selected one is marked and takes focus. Choosing one runs
 * its action and closes the list.
 */
object OptionsPopup {
    fun show(anchor: View, options: List<Option>): CommPopupWindow {
        val context = anchor.context
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(8.dp, 8.dp, 8.dp, 8.dp)
            background = GradientDrawable().apply {
                cornerRadius = 8.dp.toFloat()
                setColor(Color.parseColor("#2B2D31"))
            }
        }
        // Built before the rows so that each row's click listener can close it.
        val popup = CommPopupWindow.Builder(context).c(list)
            .d(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).a()
        var focusTarget: View? = null
        options.forEach { option ->
            val row = TextView(context).apply {
                text = if (option.isSelected) "✓ ${option.text}" else option.text
                setTextColor(Color.WHITE)
                textSize = 14f
                gravity = Gravity.CENTER_VERTICAL
                minWidth = 160.dp
                setPadding(12.dp, 0, 12.dp, 0)
                isFocusable = true
                setOnFocusChangeListener { v, f -> if (f) v.showFocusBorder(6.dp) else v.hideFocusBorder() }
                setOnClickListener {
                    option.onClick()
                    popup.dismiss()
                }
            }
            list.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40.dp))
            // If several options are marked selected, the last of them gets initial focus.
            if (option.isSelected) focusTarget = row
        }
        // Focus is requested only after the popup is showing. With an empty list, getChildAt(0) is
        // null and nothing is focused.
        popup.showAsDropDown(anchor)
        (focusTarget ?: list.getChildAt(0))?.requestFocus()
        return popup
    }
}
