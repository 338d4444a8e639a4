/*
 * Progress row. initProgressStyle must be called first to set the 0..100 range and hook up the
 * SeekBar, which updates the percent text and forwards user changes. setProgress is for values set
 * by code and does not notify the listener. D-pad left and right move the value by 5 and notify
 * with the final flag.
 */
package com.xj.winemu.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.SeekBar
import android.widget.TextView
import com.xj.winemu.R

/**
 * Sidebar row with a 0..100 bar. The listener gets each change with false while it is being dragged,
 * and the final value with true (drag released, or a left/right key step).
 */
class SidebarProgressItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SidebarItemView(context, attrs, R.layout.winemu_sidebar_progress_item) {

    private var progressListener: ((Int, Boolean) -> Unit)? = null
    /**
     * Looked up on each access, in the progress layout the base class inflated.
     */
    private val seekBar get() = findViewById<SeekBar>(R.id.sb_progress)

    fun initProgressStyle() {
        seekBar.max = 100
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                showValue(progress)
                // Changes made from code arrive with fromUser false and only update the text.
                if (fromUser) progressListener?.invoke(progress, false)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {
                progressListener?.invoke(bar.progress, true)
            }
        })
    }

    fun setProgress(progress: Int) {
        seekBar.progress = progress
        showValue(progress)
    }

    fun setProgressListener(listener: (progress: Int, isSave: Boolean) -> Unit) {
        progressListener = listener
    }

    private fun showValue(progress: Int) {
        findViewById<TextView>(R.id.tv_value).text = "$progress%"
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val step = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> -5
            KeyEvent.KEYCODE_DPAD_RIGHT -> 5
            else -> return super.onKeyDown(keyCode, event)
        }
        // Clamped to the bar's range: at 98 a right step gives 100, and at 3 a left step gives 0.
        setProgress((seekBar.progress + step).coerceIn(0, 100))
        // Reads the value back after clamping, so the listener gets what the bar shows.
        progressListener?.invoke(seekBar.progress, true)
        return true
    }
}
