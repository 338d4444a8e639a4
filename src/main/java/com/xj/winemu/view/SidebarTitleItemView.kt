/*
 * Left-column tab built in code. The init block adds a centred 24dp ImageView with the android:src
 * drawable. Each focus change is published to focusStatus. Gaining focus sets the item background,
 * but losing focus keeps whatever background is set, so callers choose resetBackground or
 * showSelectedBackground afterwards.
 */
package com.xj.winemu.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.xj.winemu.R

/** A tab of the sidebar's left column: an icon (android:src) whose focus state is observable. */
class SidebarTitleItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Set with value, not postValue, so focus changes must arrive on the main thread.
     */
    private val status = MutableLiveData(false)
    val focusStatus: LiveData<Boolean> get() = status
    private var clickListener: (() -> Unit)? = null

    init {
        isFocusable = true
        isClickable = true
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src))
        // 24dp is converted to pixels with the display density, so it is 72 px at density 3.
        addView(ImageView(context).apply { setImageDrawable(a.getDrawable(0)) },
            LayoutParams((24 * resources.displayMetrics.density).toInt(), (24 * resources.displayMetrics.density).toInt(),
                android.view.Gravity.CENTER))
        a.recycle()
        setOnClickListener { clickListener?.invoke() }
    }

    fun setClickListener(listener: () -> Unit) {
        clickListener = listener
    }

    /**
     * Resource 0 removes the background entirely.
     */
    fun resetBackground() = setBackgroundResource(0)

    fun showSelectedBackground() = setBackgroundResource(R.drawable.sidebar_title_item_selected_bg)

    fun requestItemFocus(): Boolean = requestFocus()

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) setBackgroundResource(R.drawable.sidebar_item_bg)
        status.value = gainFocus
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_A) return performClick()
        return super.onKeyUp(keyCode, event)
    }
}
