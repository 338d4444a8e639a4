/*
 * Rate-limits clicks across the process through one shared timestamp, which only an accepted click
 * resets.
 */
package com.veltetro.movingrtc.utils

class DebouncingUtils {
    companion object {
        /**
         * 两次点击按钮之间的点击间隔不能少于6000毫秒
         */
        private const val CLICK_INTERVAL_MS = 6000
        const val TAG = "ClickUtils"
        /**
         * 最近一次点击的时间
         */
        private var mLastClickTime: Long = 0

        /**
         * 是否是快速点击
         *
         * @return true:是，false:不是
         */
        @Synchronized
        fun isRapidClick(): Boolean {
            val curClickTime = System.currentTimeMillis()
            // The limit is 6000 ms inclusive; e.g. a click 5000 ms after the last accepted one is
            // rejected and leaves the timestamp unchanged, so repeated clicks do not extend the
            // wait.
            val isRapid = curClickTime - mLastClickTime <= CLICK_INTERVAL_MS
            return if (!isRapid) {
                mLastClickTime = curClickTime
                false
            } else true
        }
    }
}
