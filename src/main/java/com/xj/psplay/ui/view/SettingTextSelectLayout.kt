/*
 * Shows a titled setting row whose value is picked from a list of strings with left and right
 * arrows. onBind copies an entity's title, list and current text into the view, works out the
 * index and whether each arrow can still move, and wires the focus and arrow click listeners. Each
 * accepted arrow click moves the index, redraws the arrows and reports the new text to the
 * listener set by setChangeListener. Clicking the row enters an edit mode in which this view takes
 * every key event and sets PsSettingActivity.isIgnoreBackPress; back or the B button ends it.
 */
package com.xj.psplay.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.xiaoji.module.psstream.R
import com.xiaoji.module.psstream.databinding.LayoutViewSettingTextSelectBinding
import com.xj.base.base.GlobalKeyEventDispatch
import com.xj.common.utils.LogA
import com.xj.common.utils.VUiKit
import com.xj.psplay.ui.mode.entity.SettingTextSelectLayoutEntity
import com.xj.psplay.ui.setting.PsSettingActivity

class SettingTextSelectLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * Inflated with attachToRoot true, so the row layout becomes this FrameLayout's child as soon
     * as the view is constructed.
     */
    private val mBinding: LayoutViewSettingTextSelectBinding =
        DataBindingUtil.inflate(
           LayoutInflater.from(context), R.layout.layout_view_setting_text_select, this,
           true
       )
    /**
     * Called with the newly shown text after each step left or right; onBind itself never calls
     * it.
     */
    private var mChangeListener: ((String) -> Unit)? = null
    /**
     * Position of the shown text in selectTextList; hasLeft and hasRight are recomputed from it
     * and the list size after every change.
     */
    private var index = 0
    private var hasLeft = false
    private var hasRight = false
    private var curSelectText: String = ""
    private var selectTextList: List<String> = emptyList()
    /**
     * While true, dispatchKeyEvent consumes every key event instead of letting focus move away.
     */
    private var isEditMode = false
    init {
    mBinding.layout_2.setOnClickListener{
        enterEditMode()
    }
    }

    private fun enterEditMode() {
        isEditMode = true
        PsSettingActivity.isIgnoreBackPress = true
        LogA.b("onBackPressed-enterEditMode-> ${PsSettingActivity.isIgnoreBackPress}")

    }

    /**
     * Chooses each arrow image from two facts: whether layout_2 has focus (focus or normal set)
     * and whether that direction can still move (click or unclick).
     */
    private fun updateArrowUi() {
        with(mBinding) {

        if (layout_2.isFocused) {
            ivArrowLeft.setImageResource(
                if (hasLeft) R.drawable.ps_arrow_left_focus_click
                else R.drawable.ps_arrow_left_focus_unclick
            )
            ivArrowRight.setImageResource(
                if (hasRight) R.drawable.ps_arrow_right_focus_click
                else R.drawable.ps_arrow_right_focus_unclick
            )
        } else {
            ivArrowLeft.setImageResource(
                if (hasLeft) R.drawable.ps_arrow_left_normal_click
                else R.drawable.ps_arrow_left_normal_unclick
            )
            ivArrowRight.setImageResource(
                if (hasRight) R.drawable.ps_arrow_right_normal_click
                else R.drawable.ps_arrow_right_normal_unclick
            )
        }


    }
    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Outside edit mode the view behaves like a plain FrameLayout.
        when(isEditMode){
            false->{
                return super.dispatchKeyEvent(event)
            }

            else->{
                // Only ACTION_DOWN triggers a step, so one press moves once; the matching
                // ACTION_UP and all other keys are still swallowed by the return true below.
                if(event.action == KeyEvent.ACTION_DOWN){
                    when(event.keyCode){
                        KeyEvent.KEYCODE_DPAD_LEFT->{
                            // Routed through the arrow's click listener, so key and touch input
                            // share the same hasLeft and hasRight checks.
                            mBinding.ivArrowLeft.callOnClick()
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT->{
                            mBinding.ivArrowRight.callOnClick()
                        }
                        KeyEvent.KEYCODE_BACK->{
                            // The back event is consumed here, so it does not reach the parent
                            // through this dispatch.
                            exitEditMode()
                        }
                    }
                }

                return true
            }
        }
    }

    fun exitEditMode() {
        isEditMode = false
        // isEditMode drops at once, but the activity flag stays true for another 300 ms before the
        // delayed task clears it.
        VUiKit.postDelayed(300){
            PsSettingActivity.isIgnoreBackPress = false
            LogA.b("onBackPressed-exitEditMode-> ${PsSettingActivity.isIgnoreBackPress}")
        }

    }

    /**
     * Receives keys from GlobalKeyEventDispatch rather than through view dispatch; it only reacts
     * to a B-button down while in edit mode.
     */
    private val mGlobalKeyEventListener = object: GlobalKeyEventDispatch.OnGlobalKeyEventListener{
        override fun onKeyEvent(event: KeyEvent) {
            if(!isEditMode){
                return
            }
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_BUTTON_B -> {
                        exitEditMode()
                    }
                }
            }
        }

    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Added on each attach and removed in onDetachedFromWindow, so a detached row keeps no
        // entry in the global dispatcher.
        GlobalKeyEventDispatch.a.addGlobalKeyEventListener(mGlobalKeyEventListener)
    }


    /**
     * Can be called again for a new entity; it resets the state and replaces the focus and click
     * listeners rather than adding more.
     */
    fun onBind(entity: SettingTextSelectLayoutEntity) {
        with(mBinding) {
            tvTitle.text = entity.title
            curSelectText = entity.selectText
            selectTextList = entity.textList
            // If selectText is not in the list, indexOf gives -1: hasLeft is false and, for a
            // non-empty list, hasRight is true, so the first right click shows item 0.
            index = selectTextList.indexOf(curSelectText)
            // Example: a list of 3 with selectText at index 2 gives hasRight false and hasLeft
            // true.
            hasRight = index < (selectTextList.size - 1)
            hasLeft = index > 0
            tvSelect.text = curSelectText
            updateArrowUi()
            // Repaints colors and arrows on focus change; the arrow images follow the same rule as
            // updateArrowUi.
            layout_2.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    //选中
                    bgView.shapeDrawableBuilder.setSolidColor(Color.parseColor("#ffffff"))
                        .intoBackground()
                    tvTitle.setTextColor(Color.parseColor("#252525"))
                    tvSelect.setTextColor(Color.parseColor("#252525"))
                    viewBg.shapeDrawableBuilder.setSolidColor(Color.parseColor("#14252525"))
                        .intoBackground()

                    ivArrowLeft.setImageResource(
                        if (hasLeft) R.drawable.ps_arrow_left_focus_click
                        else R.drawable.ps_arrow_left_focus_unclick
                    )
                    ivArrowRight.setImageResource(
                        if (hasRight) R.drawable.ps_arrow_right_focus_click
                        else R.drawable.ps_arrow_right_focus_unclick
                    )
                } else {
                    //未选中
                    bgView.shapeDrawableBuilder.setSolidColor(Color.parseColor("#735a6375"))
                        .intoBackground()
                    tvTitle.setTextColor(Color.parseColor("#ffffff"))
                    tvSelect.setTextColor(Color.parseColor("#ffffff"))
                    viewBg.shapeDrawableBuilder.setSolidColor(Color.parseColor("#735a6375"))
                        .intoBackground()

                    ivArrowLeft.setImageResource(
                        if (hasLeft) R.drawable.ps_arrow_left_normal_click
                        else R.drawable.ps_arrow_left_normal_unclick
                    )
                    ivArrowRight.setImageResource(
                        if (hasRight) R.drawable.ps_arrow_right_normal_click
                        else R.drawable.ps_arrow_right_normal_unclick
                    )
                }
            }
            ivArrowLeft.setOnClickListener {
                // The guard keeps index at 0 or above; from index 1 a click shows item 0 and turns
                // hasLeft off.
                if (hasLeft) {
                    index--
                    val curText = selectTextList[index]
                    tvSelect.text = curText
                    hasRight = index < (selectTextList.size - 1)
                    hasLeft = index > 0
                    updateArrowUi()
                    mChangeListener?.invoke(curText)
                }
            }
            ivArrowRight.setOnClickListener {
                // The guard keeps index at most size - 1; for a list of 3, a click from index 1
                // shows item 2 and hasRight becomes false.
                if (hasRight) {
                    index++
                    val curText = selectTextList[index]
                    tvSelect.text = curText
                    hasRight = index < (selectTextList.size - 1)
                    hasLeft = index > 0
                    updateArrowUi()
                    mChangeListener?.invoke(curText)
                }
            }

        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GlobalKeyEventDispatch.a.removeGlobalKeyEventListener(mGlobalKeyEventListener)
    }

    fun setChangeListener(listener: (String) -> Unit) {
        mChangeListener = listener
    }

}
