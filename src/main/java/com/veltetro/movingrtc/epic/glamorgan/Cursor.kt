package com.veltetro.movingrtc.epic.glamorgan

import android.view.View

/**
 * Holds a cursor's state byte, pixel offsets and an optional attached view.
 */
class Cursor {

    private var state: Byte = 0

    private var offsetX: Int = 0

    private var offsetY: Int = 0

    private var view: View? = null

    fun setOffsetX(offsetX: Int) {
        this.offsetX = offsetX
    }

    fun setOffsetY(offsetY: Int) {
        this.offsetY = offsetY
    }

    /**
     * 添加视图
     */
    fun setView(view: View) {
        this.view = view
    }

    fun releaseView(view: View) {
        // Clears the view only when the caller passes the view currently held, by equality. Any
        // other view is ignored.
        if (this.view == view) {
            this.view = null
        }
    }

    fun setState(state: Byte) {
        this.state = state
    }

}
