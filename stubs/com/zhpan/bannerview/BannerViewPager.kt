/*
 * Stand-in for zhpan BannerViewPager (com.github.zhpanvip:bannerviewpager, not served): a
 * ViewPager2 of pages from a BaseBannerAdapter, turned by the caller (no automatic looping).
 */
package com.zhpan.bannerview

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager2(context)
    private var bannerAdapter: BaseBannerAdapter<T>? = null
    private var lifecycle: Lifecycle? = null

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAdapter(adapter: BaseBannerAdapter<T>): BannerViewPager<T> {
        bannerAdapter = adapter
        return this
    }

    /** The lifecycle the banner belongs to (kept for its owner; the stand-in does not loop). */
    fun setLifecycleRegistry(lifecycle: Lifecycle): BannerViewPager<T> {
        this.lifecycle = lifecycle
        return this
    }

    /** Puts the adapter on the pager; call after setAdapter. */
    fun create(data: List<T>? = null) {
        val adapter = checkNotNull(bannerAdapter) { "setAdapter first" }
        viewPager.adapter = adapter
        if (data != null) adapter.setData(data)
    }

    fun refreshData(list: List<T>?) {
        bannerAdapter?.setData(list)
    }

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback): BannerViewPager<T> {
        viewPager.registerOnPageChangeCallback(callback)
        return this
    }

    var currentItem: Int
        get() = viewPager.currentItem
        set(value) = setCurrentItem(value, true)

    /** Turns to [item] (clamped to the pages there are). */
    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val count = bannerAdapter?.itemCount ?: 0
        if (count == 0) return
        viewPager.setCurrentItem(item.coerceIn(0, count - 1), smoothScroll)
    }
}
