/*
 * Fills a RecyclerView with one focusable text row per entry in pages and reports focus, clicks
 * and confirm keys through two callbacks. bindMenu reads the titles once. After that, each row's
 * listeners call onSelect when the row gains focus or is clicked, and onEnter on a confirm key.
 * With the single page listed, the menu shows one row, with index 0.
 */
package com.xj.bussiness.devicemanagement.utils

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.xj.common.utils.dp

/**
 * The left-hand menu of the device settings view: one row per settings page.
 */
object KeyConfigMenuUtils {
    class MenuEntry(val index: Int, val title: String)

    private val pages = listOf(com.xj.language.R.string.bussiness_menu_region)

    /**
     * Fills [rv] with the pages. Moving focus onto (or clicking) a row calls [onSelect] with it;
     * OK, Enter or Right on a row calls [onEnter].
     */
    fun bindMenu(rv: RecyclerView, onSelect: (MenuEntry) -> Unit, onEnter: () -> Unit) {
        /**
         * Titles are read from the app's resources once per bindMenu call, and each index is the
         * page's place in pages.
         */
        val entries = pages.mapIndexed { i, res -> MenuEntry(i, Utils.getApp().getString(res)) }
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = entries.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp)
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(16.dp, 0, 16.dp, 0)
                    setTextColor(Color.WHITE)
                    isFocusable = true
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val tv = holder.itemView as TextView
                val entry = entries[position]
                tv.text = entry.title
                tv.setOnFocusChangeListener { v, hasFocus ->
                    v.background = if (hasFocus) GradientDrawable().apply {
                        cornerRadius = 8.dp.toFloat(); setColor(0x33FFFFFF)
                    } else null
                    // Selection follows focus, so D-pad moves select rows without a click, while
                    // the click listener below covers touch.
                    if (hasFocus) onSelect(entry)
                }
                tv.setOnClickListener { onSelect(entry) }
                // Returns enter for both key down and key up, so OK, Enter and Right are consumed
                // and never move focus, while other keys fall through to normal focus handling.
                // onEnter runs on each ACTION_DOWN, including the repeats of a held key.
                tv.setOnKeyListener { _, keyCode, event ->
                    val enter = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    if (enter && event.action == KeyEvent.ACTION_DOWN) onEnter()
                    enter
                }
            }
        }
    }
}
