package com.xj.common.view.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose rows are [VBViewHolder]s made by a factory.
 */
class MultiTypeAdapter private constructor(
    private val factory: () -> VBViewHolder<*, *>
) : RecyclerView.Adapter<MultiTypeAdapter.Holder>() {

    class Holder(val row: VBViewHolder<*, *>, view: View) : RecyclerView.ViewHolder(view)

    private val items = mutableListOf<Any?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        factory().create(parent) as Holder

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.row.bindAny(items[position])

    override fun getItemCount(): Int = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun submit(list: List<*>, sameShape: Boolean) {
        val oldSize = items.size
        items.clear()
        items.addAll(list)
        if (sameShape && oldSize == list.size) notifyItemRangeChanged(0, list.size) else notifyDataSetChanged()
    }

    companion object {
        fun <VH : VBViewHolder<*, *>> singleType(factory: () -> VH) = MultiTypeAdapter(factory)
    }
}

/** Replaces the adapter's rows. */
fun RecyclerView.Adapter<*>.setData(list: List<*>) {
    (this as? MultiTypeAdapter)?.submit(list, false)
}

/** Rebinds the rows after their contents changed (row views are kept when the count is the same). */
fun RecyclerView.Adapter<*>.updateData(list: List<*>) {
    (this as? MultiTypeAdapter)?.submit(list, true)
}
