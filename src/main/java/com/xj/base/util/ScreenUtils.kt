package com.xj.base.util

import android.content.res.Resources

/** The screen's size in pixels; callers reach it as ScreenUtils.f(). */
class ScreenUtils private constructor() {

    /** Screen width in pixels. */
    fun d(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** Screen height in pixels. */
    fun b(): Int = Resources.getSystem().displayMetrics.heightPixels

    companion object {
        private val instance = ScreenUtils()

        @JvmStatic
        fun f(): ScreenUtils = instance
    }
}
