/*
 * Keeps a cursor position and offsets, and moves an attached Android View to match. setX and setY
 * store the raw coordinate and set the view's translation to that coordinate plus its offset. Set
 * the offsets before the coordinates, because changing an offset alone does not move the view.
 */
package com.veltetro.movingrtc.epic.glamorgan

import android.view.View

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
        if (this.view == view) {
            this.view = null
        }
    }

    fun setState(state: Byte) {
        this.state = state
    }

    private var x: Int = 0
    private var y: Int = 0
    private var display: UByte = 0u

    /** Attaches the view the cursor is drawn on and makes it visible. */
    fun show(view: View) {
        setView(view)
        view.visibility = View.VISIBLE
    }

    fun setX(x: Int) {
        this.x = x
        // With offsetX 10 and x 25, translationX becomes 35.0; with no view attached, only x is
        // stored.
        view?.translationX = (x + offsetX).toFloat()
    }

    fun setY(y: Int) {
        this.y = y
        view?.translationY = (y + offsetY).toFloat()
    }

    fun setDisplay(display: UByte) {
        this.display = display
    }

    /**
     * Releases the view only when it is the one currently attached.
     */
    fun detach(view: View) = releaseView(view)
}
