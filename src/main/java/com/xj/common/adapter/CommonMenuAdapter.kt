/*
 * Builds each row as a plain TextView in code and tracks one selected index; click and focus both
 * route through choose, which restyles the old and new rows and reports the choice to the
 * listener. Focus also records the row with the PageFocusHelper.
 */
package com.xj.common.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xj.common.utils.PageFocusHelper
import com.xj.common.utils.dp

/**
 * A left-hand menu of titles. A row is chosen by a click or by moving focus onto it; the chosen
 * row stays highlighted.
 */
class CommonMenuAdapter(private val focusHelper: PageFocusHelper) :
    RecyclerView.Adapter<CommonMenuAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val menus = mutableListOf<CommMenu>()
    /**
     * Index of the highlighted row; starts at the first row and setMenus keeps it.
     */
    private var selected = 0
    private var listener: ((View, Int, CommMenu) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setMenus(list: List<CommMenu>) {
        menus.clear()
        menus.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnMenuClickListener(l: (View, Int, CommMenu) -> Unit) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tv = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48.dp)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(16.dp, 0, 16.dp, 0)
            textSize = 16f
            isFocusable = true
            isClickable = true
        }
        return Holder(tv)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = menus[position].title
        style(holder.text, position == selected, holder.text.hasFocus())
        // bindingAdapterPosition is read when the event fires, so a row moved since binding
        // reports its current index.
        holder.text.setOnClickListener { choose(it, holder.bindingAdapterPosition) }
        holder.text.setOnFocusChangeListener { v, hasFocus ->
            val pos = holder.bindingAdapterPosition
            if (hasFocus) {
                focusHelper.recordFocus(v)
                // Moving focus selects: a D-pad move onto another row fires the listener as a
                // click would; refocusing the selected row does not.
                if (pos != selected) choose(v, pos)
            }
            style(v as TextView, pos == selected, hasFocus)
        }
    }

    override fun getItemCount(): Int = menus.size

    private fun choose(v: View, pos: Int) {
        // Positions lost to a removal or rebinding are ignored.
        if (pos == RecyclerView.NO_POSITION) return
        val old = selected
        selected = pos
        // Only the previous row is rebound; the new one is styled directly through its view.
        if (old != pos) notifyItemChanged(old)
        style(v as TextView, true, v.hasFocus())
        listener?.invoke(v, pos, menus[pos])
    }

    private fun style(tv: TextView, isSelected: Boolean, focused: Boolean) {
        // Focus wins over selection: a focused row gets the white background, a selected unfocused
        // row a fainter fill, any other row none.
        tv.setTextColor(if (focused) Color.parseColor("#252525") else if (isSelected) Color.WHITE else Color.parseColor("#A6A6A6"))
        tv.background = if (focused || isSelected) GradientDrawable().apply {
            cornerRadius = 6.dp.toFloat()
            setColor(if (focused) Color.WHITE else 0x33FFFFFF)
        } else null
    }
}
