/*
 * Places a 32 dp back icon, with a 12 dp gap, and a white 18 sp title in a vertically centred row.
 * setTitle replaces the text.
 */
package com.xj.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xj.common.R
import com.xj.common.utils.dp

/** A page's top bar: back arrow and title. */
class CommonTopBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val back = ImageView(context).apply { setImageResource(R.drawable.comm_ic_back) }
    private val title = TextView(context).apply { setTextColor(Color.WHITE); textSize = 18f }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(back, LayoutParams(32.dp, 32.dp).apply { marginEnd = 12.dp })
        addView(title)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setBackClickListener(listener: (View) -> Unit) {
        // The listener goes on the back icon only, not the whole bar, and each call replaces the
        // previous listener.
        back.setOnClickListener(listener)
    }
}
