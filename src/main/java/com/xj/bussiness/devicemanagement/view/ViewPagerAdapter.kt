/*
 * Serves a fixed list of page views to a ViewPager, using each view itself as the pager's key
 * object.
 */
package com.xj.bussiness.devicemanagement.view

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/** Shows [pages] in [viewPager], one page each; installs itself as the pager's adapter. */
class ViewPagerAdapter(viewPager: ViewPager, private val pages: List<ViewGroup>) : PagerAdapter() {
    init {
        viewPager.adapter = this
    }

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        (page.parent as? ViewGroup)?.removeView(page)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
