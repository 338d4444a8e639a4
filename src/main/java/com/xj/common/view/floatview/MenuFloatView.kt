package com.xj.common.view.floatview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.xj.common.R
import com.xj.common.utils.dp
import com.xj.common.view.BlurButton

/**
 * The bar of key hints at the bottom of a screen or dialog; each entry also runs its action when
 * touched. One bar per window, found again by [obtain].
 */
class MenuFloatView(context: Context) : LinearLayout(context) {
    private val items = mutableListOf<MenuItem>()

    val menuItems: List<MenuItem> get() = items

    init {
        id = R.id.comm_menu_float_view
        orientation = HORIZONTAL
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        setPadding(24.dp, 0, 24.dp, 0)
    }

    fun setMenuItems(list: List<MenuItem>) = apply {
        items.clear()
        items.addAll(list)
        render()
    }

    /** Adds [item], replacing an entry with the same key. */
    fun addMenuItem(item: MenuItem) = apply {
        val i = items.indexOfFirst { it.icon == item.icon }
        if (i >= 0) items[i] = item else items.add(item)
        render()
    }

    /** Bottom mask, top to bottom, as #AARRGGBB strings. */
    fun setMaskColors(colors: List<String>?) = apply {
        background = if (colors.isNullOrEmpty()) null else GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            colors.map { Color.parseColor(it) }.let { if (it.size == 1) it + it else it }.toIntArray()
        )
    }

    fun show() = apply { visibility = VISIBLE }

    fun hide() = apply { visibility = GONE }

    private fun render() {
        removeAllViews()
        items.forEach { item ->
            addView(BlurButton(context).apply {
                setIcon(item.icon.icon)
                setText(item.label(context))
                isFocusable = false
                setOnClickListener { item.onClick() }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = 12.dp })
        }
    }

    companion object {
        private fun obtain(root: ViewGroup?): MenuFloatView? {
            root ?: return null
            root.findViewById<MenuFloatView>(R.id.comm_menu_float_view)?.let { return it }
            return MenuFloatView(root.context).also {
                root.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64.dp, Gravity.BOTTOM))
            }
        }

        /** The bar of the activity's content, made on first use. */
        fun obtain(activity: Activity): MenuFloatView? =
            if (activity.isFinishing) null else obtain(activity.findViewById<ViewGroup>(android.R.id.content))

        /**
         * The bar of the dialog's window (on its decor, which the dialog's content replacement
         * leaves alone); null while the dialog has no window.
         */
        fun obtain(dialog: DialogFragment): MenuFloatView? = obtain(dialog.dialog?.window?.decorView as? ViewGroup)
    }
}

/** Shows the float menu of [activity] with [items] over a bottom mask of [colors]. */
fun showMenuFloatView(activity: Activity, items: List<MenuItem>, colors: List<String>? = null): MenuFloatView? =
    MenuFloatView.obtain(activity)?.setMenuItems(items)?.setMaskColors(colors)?.show()

fun showMenuFloatView(activity: Activity, items: Array<MenuItem>, colors: List<String>? = null) =
    showMenuFloatView(activity, items.toList(), colors)
