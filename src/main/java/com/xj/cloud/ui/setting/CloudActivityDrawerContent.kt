/*
 * A drawer view that holds four sidebar items and a fragment container. Clicking the settings
 * item, or calling showSidebarSettings, shows a settings fragment. That fragment is created
 * lazily, cached by key and managed through the host activity's fragment manager. Focus events
 * from the settings item feed updateSidebarSelection, which decides which item shows the selected
 * background.
 */
package com.xj.cloud.ui.setting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.xj.base.ext.addFragmentToContainer
import com.xj.base.ext.hideAllFragments
import com.xj.base.ext.showHideFragment
import com.xj.cloud.R
import com.xj.cloud.databinding.CloudActivitiySettingsLayoutBinding
import com.xj.cloud.ui.LauncherCloudGameActivity
import com.xj.common.view.focus.focus.view.FocusableConstraintLayout

class CloudActivityDrawerContent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?= null, defStyleAttr: Int = 0
): FocusableConstraintLayout(context, attrs, defStyleAttr){
    private val binding = DataBindingUtil.inflate<CloudActivitiySettingsLayoutBinding>(LayoutInflater.from(context), R.layout.cloud_activitiy_settings_layout, this, true)
    fun getMBinding(): CloudActivitiySettingsLayoutBinding{
        return binding
    }
    /**
     * The cast requires a LauncherCloudGameActivity context, and any other context throws
     * ClassCastException while the view is being constructed.
     */
    private val fragmentManager = (context as LauncherCloudGameActivity).getSafelyFragmentManager()
    /**
     * Created fragments are cached by key, so each one is added to the container once and only
     * shown again after that.
     */
    private val fragments = mutableMapOf<String, Fragment>()
    private var selectedSidebar = 0
    /**
     * Tracks focus gains minus focus losses, and the highlight is drawn only when this count is
     * back to zero.
     */
    private var focusCount = 0
    /**
     * This value reaches SidebarSettingsFragment.newInstance only when the fragment is first
     * created, so it has effect only if set before the first showFragment.
     */
    private var fragmentId = ""

    init {
        initSidebar()
        binding.sidebarOpt.setOnClickListener {
            onSidebarOptClick(it)
        }
        binding.sidebarPerformance.setOnClickListener {
            onSidebarPerformanceClick(it)
        }
        binding.sidebarSetting.apply {
            focusStatus.observeForever { hasFocus: Boolean ->
                onSidebarSettingFocusChanged(hasFocus)
            }
            setClickListener {
                onSidebarSettingClick()
            }
        }
        binding.sidebarKeyboard.setOnClickListener {
            onSidebarKeyboardClick(it)
        }
    }
    fun initSidebar(){

    }
    private fun onSidebarOptClick(view: View){

    }
    private fun onSidebarPerformanceClick(view: View){

    }
    /**
     * 获得焦点改变背景
     */
    private fun onSidebarSettingFocusChanged(hasFocus: Boolean){
        updateSidebarSelection(hasFocus, 2)
    }
    private fun onSidebarKeyboardClick(view:View){
    }

    /**
     * 隐藏fragment
     */
    fun hideFragments(){
        // Cached fragments stay in the map, so a later showFragment shows them again instead of
        // creating new ones.
        fragmentManager.hideAllFragments()
    }

    private fun onSidebarSettingClick(){
        showFragment(SIDEBAR_SETTINGS_FRAGMENT_KEY)
    }
    /**
     * The which argument is 0 opt, 1 performance, 2 setting or 3 keyboard. For example, when
     * settings gains focus, selectedSidebar becomes 2 and focusCount becomes 1, so the backgrounds
     * are reset and none is highlighted. When it loses focus, the count drops to 0 and settings
     * shows the selected background.
     */
    fun updateSidebarSelection(hasFocus:Boolean,which: Int){
        if(hasFocus){
            selectedSidebar = which
            ++focusCount
            //获得焦点
        }else{
            --focusCount
        }
        //清除焦点
        binding.sidebarOpt.resetBackground()
        binding.sidebarPerformance.resetBackground()
        binding.sidebarSetting.resetBackground()
        binding.sidebarKeyboard.resetBackground()
        if(focusCount == 0){
            when(selectedSidebar){
                0->binding.sidebarOpt.showSelectedBackground()
                1->binding.sidebarPerformance.showSelectedBackground()
                2->binding.sidebarSetting.showSelectedBackground()
                3->binding.sidebarKeyboard.showSelectedBackground()
            }
        }
    }
    fun setFragmentId(id:String){
        fragmentId = id
    }
    fun showSidebarSettings(){
        showFragment(SIDEBAR_SETTINGS_FRAGMENT_KEY)
        postDelayed({ requestSidebarSettingFocus() }, 300L)
    }
    private fun requestSidebarSettingFocus(){
        binding.sidebarSetting.requestItemFocus()
    }
    /**
     * An unknown key creates nothing and is ignored. A known key is added to layout_container on
     * first use and passed to showHideFragment afterwards.
     */
    fun showFragment(key:String){
        if(fragments[key]==null){
            val fragment = when(key){
                SIDEBAR_SETTINGS_FRAGMENT_KEY -> SidebarSettingsFragment.newInstance(fragmentId)
                else -> null
            }
            if(fragment != null){
                fragments[key] = fragment
                addFragmentToContainer(
                    R.id.layout_container,
                    fragmentManager,
                    fragment
                )
            }
        }else {
            fragments[key]?.let{
                fragmentManager.showHideFragment(it)
            }
        }
    }

    companion object {
        private const val SIDEBAR_SETTINGS_FRAGMENT_KEY = "SidebarSettingsFragmentKey"
    }
}
