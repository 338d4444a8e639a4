/*
 * Draws every element of the current profile as a circle at its fractional position scaled to the
 * view, and maps touches to elements by hit-testing those circles. Each pointer id holds at most
 * one element from its down event to its up event, so several buttons can be pressed at once.
 * Outside edit mode, down and up events go through press, which sets the element's pressed flag
 * and reports the binding through onBindingEvent; in edit mode, move events drag the held elements
 * and write the new fractions back into the profile's own elements.
 */
package com.xj.pcvirtualbtn.inputcontrols

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/**
 * Draws the controls of a [ControlsProfile] over the stream and turns touches on them into
 * [InputCallBack] events. In edit mode touches move the controls instead.
 */
class InputControlsView(context: Context) : View(context) {

    interface InputCallBack {
        fun onStickReset(left: Boolean)
        fun onGesture(value: Int, gesturesId: Int)
        fun onWeightChanged(index: Int, weight: Float)
        fun onBindingEvent(binding: Binding, isDoubleClick: Boolean, action: Float)
    }

    /**
     * Emptying the touch map means a pointer still down when the profile changes finds nothing on
     * its up event, so it sends no release.
     */
    var profile: ControlsProfile = ControlsProfile(-1, "")
        set(value) {
            field = value
            touched.clear()
            invalidate()
        }
    var inputCallBack: InputCallBack? = null
    var editMode = false
        set(value) {
            field = value
            invalidate()
        }
    /**
     * onDraw clamps this to 0..1 before use, so values outside that range draw as fully clear or
     * fully opaque.
     */
    var overlayOpacity = 1f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Keyed by pointer id, not pointer index, because indexes shift when another finger lifts
     * while ids stay fixed for the whole gesture.
     */
    private val touched = HashMap<Int, ControlsProfile.Element>()
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    /**
     * The radius follows the view's height only, so circles stay round; size 0.09 on a 1080 px
     * tall view gives 48.6 px.
     */
    private fun radius(e: ControlsProfile.Element) = e.size * height / 2f

    /**
     * lastOrNull picks the element drawn last, so where circles overlap the one on top wins; a
     * point exactly on the rim counts as a hit.
     */
    private fun elementAt(x: Float, y: Float): ControlsProfile.Element? = profile.elements.lastOrNull {
        val dx = x - it.x * width
        val dy = y - it.y * height
        dx * dx + dy * dy <= radius(it) * radius(it)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With opacity 0.6 the alpha is 153; idle elements use half that, 76, so pressed ones
        // stand out.
        val alpha = (overlayOpacity.coerceIn(0f, 1f) * 255).toInt()
        for (e in profile.elements) {
            fill.color = when {
                editMode -> Color.argb(alpha, 255, 200, 60)
                e.pressed -> Color.argb(alpha, 255, 255, 255)
                else -> Color.argb(alpha / 2, 200, 200, 200)
            }
            val cx = e.x * width
            val cy = e.y * height
            canvas.drawCircle(cx, cy, radius(e), fill)
            text.alpha = alpha
            text.textSize = radius(e) * 0.7f
            // Moving the baseline down by a third of the text size roughly centres the label
            // vertically in the circle.
            canvas.drawText(e.binding.label, cx, cy + text.textSize / 3, text)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val index = event.actionIndex
        val pointerId = event.getPointerId(index)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // A touch that misses every element returns false when no pointer is tracked, so
                // the view declines the gesture and touches pass to the views below.
                val e = elementAt(event.getX(index), event.getY(index)) ?: return touched.isNotEmpty()
                touched[pointerId] = e
                if (!editMode) press(e, true)
            }
            // Outside edit mode moves are ignored, so sliding a finger off a button keeps it
            // pressed until the finger lifts.
            MotionEvent.ACTION_MOVE -> if (editMode) {
                for (i in 0 until event.pointerCount) {
                    val e = touched[event.getPointerId(i)] ?: continue
                    e.x = (event.getX(i) / width).coerceIn(0f, 1f)
                    e.y = (event.getY(i) / height).coerceIn(0f, 1f)
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                // A final up or a cancel ends every pointer at once, so every held element is
                // released; a pointer up releases only the finger that lifted.
                val ids = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) listOf(pointerId) else touched.keys.toList()
                ids.forEach { id -> touched.remove(id)?.let { if (!editMode) press(it, false) } }
            }
        }
        return true
    }

    private fun press(e: ControlsProfile.Element, down: Boolean) {
        e.pressed = down
        // The action value is 1 on press and 0 on release.
        inputCallBack?.onBindingEvent(e.binding, down, if (down) 1f else 0f)
        invalidate()
    }
}
