/*
 * Shared row behaviour for the sidebar. The init block sets the row's look, inflates the
 * subclass's layout into the row, copies android:text into its tv_name view and routes clicks to
 * the listener set later. Gaining focus swaps the background drawable for a solid highlight
 * colour, and losing focus restores the drawable.
 */
package com.xj.winemu.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.xj.winemu.R

/**
 * Base of the sidebar rows: a focusable horizontal row with a title (android:text) that lights up
 * while focused and runs its click listener on a click or the A/Enter key.
 */
abstract class SidebarItemView(context: Context, attrs: AttributeSet?, layoutId: Int) :
    LinearLayout(context, attrs) {

    private var onItemClick: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isFocusable = true
        isClickable = true
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        setBackgroundResource(R.drawable.sidebar_item_bg)
        // Every layoutId passed in must contain a TextView with id tv_name, or the next lines
        // throw.
        LayoutInflater.from(context).inflate(layoutId, this, true)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        findViewById<TextView>(R.id.tv_name).text = a.getText(0)
        a.recycle()
        // The listener is read at click time, so setClickListener may be called after
        // construction. With none set, a click does nothing.
        setOnClickListener { onItemClick?.invoke() }
    }

    fun setClickListener(listener: () -> Unit) {
        onItemClick = listener
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) setBackgroundColor(Color.parseColor("#FF4A4E57")) else setBackgroundResource(R.drawable.sidebar_item_bg)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // On key up, A calls performClick, which runs the same listener as a touch click.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_A) return performClick()
        return super.onKeyUp(keyCode, event)
    }
}
