package com.xj.bussiness.devicemanagement.view

import android.view.View
import androidx.viewpager.widget.ViewPager

/** Makes a ViewPager's pages move up and down instead of sideways. */
class VerticalViewPagerTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position < -1 || position > 1) {
            page.alpha = 0f
            return
        }
        page.alpha = 1f
        page.translationX = page.width * -position
        page.translationY = page.height * position
    }
}
