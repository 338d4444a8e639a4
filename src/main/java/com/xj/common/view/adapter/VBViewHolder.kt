/*
 * Each instance serves one row. create inflates the binding and wraps its root in a
 * MultiTypeAdapter.Holder that points back to this instance. bindAny later casts each item to T
 * and passes it to onBind. holder and binding are set only in create, so getViewHolder and
 * getBinding throw if called before create has run.
 */
package com.xj.common.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * One row of a [MultiTypeAdapter]: its binding class is the second type argument, inflated by its
 * static `inflate(LayoutInflater, ViewGroup, boolean)`.
 */
abstract class VBViewHolder<T, VB : ViewBinding> {
    private lateinit var holder: RecyclerView.ViewHolder
    private lateinit var binding: VB

    abstract fun onBind(item: T)

    fun getViewHolder(): RecyclerView.ViewHolder = holder

    fun getBinding(): VB = binding

    @Suppress("UNCHECKED_CAST")
    internal fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        binding = bindingClass().getMethod(
            "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
        ).invoke(null, LayoutInflater.from(parent.context), parent, false) as VB
        holder = MultiTypeAdapter.Holder(this, binding.root)
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    internal fun bindAny(item: Any?) = onBind(item as T)

    /**
     * Walks up from the runtime class to the first class whose direct generic superclass is
     * VBViewHolder, and returns its second type argument. For example, for Row :
     * VBViewHolder<Song, RowBinding>() it returns RowBinding; a parameterized argument gives its
     * raw class. If no such class is found, it fails with the error below.
     */
    private fun bindingClass(): Class<*> {
        var type: Class<*>? = javaClass
        while (type != null) {
            val sup = type.genericSuperclass
            if (sup is ParameterizedType && sup.rawType == VBViewHolder::class.java) {
                val arg = sup.actualTypeArguments[1]
                return (arg as? Class<*>) ?: ((arg as ParameterizedType).rawType as Class<*>)
            }
            type = type.superclass
        }
        error("${javaClass.name} names no binding class")
    }
}
