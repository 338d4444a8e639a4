/*
 * A sidebar for a cloud game session where the player can exit the game, switch the virtual
 * gamepad and the Xbox-mouse mode, pick a controls profile, open the gamepad editor and set the
 * overlay opacity. Switch states are read and written per gameId through
 * CloudGameSettingDataHelper, and profiles come from InputControlsManager. Most user actions are
 * broadcast with sendEvent so other screens can react. gameId must be read from the arguments in
 * onCreate before initView and onResume use it. Profiles fill keyMappingItems,
 * KeyMappingViewHolder renders them in rvMapping, and entranceEditMapping expands or collapses
 * that list with a height and alpha animation.
 */
package com.xj.cloud.ui.setting

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.toColorInt
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.Utils
import com.drake.brv.utils.linear
import com.drake.channel.sendEvent
import com.drake.net.utils.scopeNetLife
import com.xj.base.adaptscreen.toAdaptiveSize
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.base.ext.gone
import com.xj.base.ext.visible
import com.xj.cloud.bean.EditGamePadSettingEvent
import com.xj.cloud.bean.EnableXboxMouse
import com.xj.cloud.bean.ExitActivityEvent
import com.xj.cloud.bean.HideGamePadEvent
import com.xj.cloud.bean.ShowGamePadEvent
import com.xj.cloud.bean.SwitchGamePadSettingEvent
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.databinding.CloudSidebarSettingsFragmentBinding
import com.xj.common.utils.LogA
import com.xj.common.utils.clickNoRepeat
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder
import com.xj.common.view.adapter.MultiTypeAdapter
import com.xj.common.view.adapter.VBViewHolder
import com.xj.common.view.adapter.setData
import com.xj.common.view.adapter.updateData
import com.xj.common.view.focus.focus.app.FocusableFragment
import com.xj.common.view.focus.focus.view.setupFocusable
import com.xj.pcvirtualbtn.inputcontrols.ControlsProfile
import com.xj.pcvirtualbtn.inputcontrols.InputControlsManager
import com.xj.winemu.UpdateKeyControlsUi
import com.xj.winemu.bean.PcSettingKeyMappingEntity
import com.xj.winemu.databinding.WinemuSidebarControlsMappingItemBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SidebarSettingsFragment : FocusableFragment<BaseViewModel, CloudSidebarSettingsFragmentBinding>() {

    /**
     * This instance loads the profile list; the current-profile check and switch, and the opacity
     * read, go through static InputControlsManager calls instead.
     */
    private val inputControlsManager = InputControlsManager(Utils.getApp())
    /**
     * Set in onCreate from the "gameId" argument, falling back to "" when the argument is absent.
     */
    private var gameId = ""
    /**
     * Resolved in both onResume and loadProfilesList: first the profile bound to gameId, otherwise
     * the default profile.
     */
    private var currentProfile: ControlsProfile? = null

    //编辑游戏手柄的图标
    private var editMappingIcon: ImageView? = null
    /**
     * Backing list shared with the adapter: type 0 rows are profiles and one trailing type 1 row
     * opens the editor; the click handler mutates isSelect on these same objects before
     * updateData.
     */
    private val keyMappingItems = mutableListOf<PcSettingKeyMappingEntity>()

    companion object {
        // gameId travels in the arguments Bundle, so the fragment system restores it when it
        // recreates the fragment.
        fun newInstance(
            gameId: String,
        ) = SidebarSettingsFragment().apply {
            arguments = bundleOf(
                "gameId" to gameId,
            )
        }
    }

    override fun getLayoutId(): Int {
        return com.xj.cloud.R.layout.cloud_sidebar_settings_fragment;
    }

    override fun getFocusLevel(): Int {
        return 1
    }

    override fun initObserver() {
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            gameId = it.getString("gameId") ?: ""
            LogA.log("设置页拿到了gameid $gameId")
        }
    }

    override fun onResume() {
        super.onResume()
        // This block is not awaited; loadProfilesList starts right after it and resolves
        // currentProfile again by itself on the main thread.
        getViewModel().viewModelScope.launch(Dispatchers.IO) {
            inputControlsManager.loadProfiles(true)
            currentProfile = inputControlsManager.getProfileByGameId(gameId)
            if (currentProfile == null) {
                currentProfile = inputControlsManager.getDefaultProfile()
            }
        }
        loadProfilesList()
    }

    /**
     * Inner class so the click handler can reach keyMappingItems, gameId and the fragment's
     * binding.
     */
    inner class KeyMappingViewHolder :
        VBViewHolder<PcSettingKeyMappingEntity, WinemuSidebarControlsMappingItemBinding>() {
        override fun onBind(item: PcSettingKeyMappingEntity) {
            // Captured at bind time and used later by the click listener to put list focus back on
            // this row.
            val layoutPosition = getViewHolder().layoutPosition
            val keyMappingItem = getBinding().itemKeyMapping
            keyMappingItem.setupFocusable()
            getBinding().itemKeyMapping.setTvName(item.title)
            var iconRes = com.xj.winemu.R.drawable.sidebar_click_item_icon
            // Profile rows show a checkbox that reflects isSelect; every other type keeps the
            // plain item arrow.
            if (item.type == 0) {
                iconRes = if (item.isSelect) {
                    com.xj.winemu.R.drawable.sidebar_click_item_checkbox_selected_icon
                } else {
                    com.xj.winemu.R.drawable.sidebar_click_item_checkbox_normal_icon
                }
            }

            getBinding().itemKeyMapping.setIvIcon(iconRes)

            //调整宽高
            val ivIcon = getBinding().itemKeyMapping.findViewById<ImageView>(com.xj.winemu.R.id.iv_icon)
            val layoutParams = ivIcon.layoutParams
            // Profile rows get a 14dp icon and the edit row a 24dp one; any other type keeps the
            // size from the layout.
            when (item.type) {
                0 -> {
                    // 普通类型：14dp
                    val size = this@SidebarSettingsFragment.resources.getDimension(com.xj.base.R.dimen.dp_14).toInt()
                    layoutParams.width = size
                    layoutParams.height = size
                }

                1 -> {
                    // 编辑类型：24dp
                    val size = this@SidebarSettingsFragment.resources.getDimension(com.xj.base.R.dimen.dp_24).toInt()
                    layoutParams.width = size
                    layoutParams.height = size
                }
            }
            ivIcon.layoutParams = layoutParams
            getBinding().itemKeyMapping.clickNoRepeat {
                // Focus moves to the tapped row first, so touch and D-pad focus point at the same
                // item.
                this@SidebarSettingsFragment.getBinding().rvMapping.setFocusedPosition(layoutPosition)
                this@SidebarSettingsFragment.getBinding().rvMapping.obtainFocus()
                //手柄按键映射
                if (item.type == 0) {
                    // 只处理选中状态
                    if (!item.isSelect) {
                        // Makes the selection exclusive: tapping row 5 while row 100 is selected
                        // leaves only row 5 selected. Tapping the row that is already selected
                        // does nothing.
                        keyMappingItems.filter { it.type == 0 }.forEach { profile ->
                            profile.isSelect = profile.id == item.id
                        }
                        // The profile is switched and the pad shown only when the tapped profile
                        // is not already current for this game; the list is refreshed either way.
                        if (!InputControlsManager.isCurrentProfile(item.id, gameId)) {
                            //显示虚拟手柄
                            InputControlsManager.setCurrentProfile(item.id, gameId)
                            sendEvent(ShowGamePadEvent())
                        }
                        //刷新列表
                        this@SidebarSettingsFragment.getBinding().rvMapping.adapter?.updateData(keyMappingItems)
                    }
                } else {
                    //编辑
                    this@SidebarSettingsFragment.getBinding().rvMapping.getFocusableAdapter()?.clearFocusedPosition()
                    // The edit row clears list focus before sending SwitchGamePadSettingEvent.
                    sendEvent(SwitchGamePadSettingEvent())
                }
            }
        }
    }

    private fun initRecyclerView() {
        // Without an item animator, updateData redraws rows in place with no change animation.
        getBinding().rvMapping.itemAnimator = null
        getBinding().rvMapping.linear().adapter =
            MultiTypeAdapter.singleType<KeyMappingViewHolder> { KeyMappingViewHolder() }
        // onResume also calls loadProfilesList, so the list loads once here and again when the
        // fragment resumes.
        loadProfilesList()
    }

    /**
     * 加载profiles列表
     */
    private fun loadProfilesList() {
        // The coroutine is tied to the fragment's lifecycle; any exception ends up in catch below
        // and is only logged.
        scopeNetLife {
            // All of the work, loadProfiles included, runs on the main thread.
            withContext(Dispatchers.Main) {
                // Every load starts from the collapsed state: arrow at 90 and list hidden.
                editMappingIcon?.rotation = 90f
                getBinding().rvMapping.visibility = View.GONE
                // If a row held focus, the call only clears that focus and moves it to
                // entranceEditMapping, then returns without reloading, so the old items stay.
                if (getBinding().rvMapping.lastFocusedPosition != -1) {
                    getBinding().rvMapping.getFocusableAdapter()?.clearFocusedPosition()
                    getBinding().entranceEditMapping.obtainFocus()
                    return@withContext
                }
                inputControlsManager.loadProfiles(true)
                val profiles = inputControlsManager.getProfiles()
                // With no profiles the method returns early, and keyMappingItems keeps whatever it
                // held before.
                if (profiles.isNullOrEmpty()) return@withContext

                keyMappingItems.clear()
                // Only profile id 100 and profiles whose gameId matches this game are listed, each
                // starting unselected.
                keyMappingItems += profiles
                    .filter { it.id == 100 || it.getGameId() == gameId }
                    .map { profile ->
                        PcSettingKeyMappingEntity(type = 0, id = profile.id, title = profile.getControlsProfileName(), isSelect = false)
                    }
                // 标记当前选中的profile
                currentProfile = inputControlsManager.getProfileByGameId(gameId)
                if (currentProfile == null) {
                    currentProfile = inputControlsManager.getDefaultProfile()
                }
                // At most one row gets selected; if the current profile was filtered out above, no
                // row is checked.
                currentProfile?.let { profile ->
                    keyMappingItems.firstOrNull { it.id == profile.id }?.isSelect = true
                }

                // The edit row always comes last, with id -1, so it never matches a profile id.
                keyMappingItems += PcSettingKeyMappingEntity(type = 1, id = -1, title = getString(com.xj.language.R.string.winemu_setting_key_mapping_more_layouts), isSelect = false)
                getBinding().rvMapping.adapter?.setData(keyMappingItems)
            }
        }.catch { error ->
            LogA.log("loadProfilesList error ${error.message}")
        }
    }


    /**
     * The switch states are read once here; after that the click handlers keep the UI and the
     * stored values in step.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initRecyclerView()
        val isSwitchGamePadOpened = CloudGameSettingDataHelper.isVirtualGamepadOpen(gameId)
        val isXboxMouseOpened = CloudGameSettingDataHelper.isXboxMouseOpen(gameId)

        // 退出按钮
        getBinding().layoutBtnExit.setupFocusable()

        // Focus is taken before sending ExitActivityEvent so the button shows as focused.
        getBinding().layoutBtnExit.setOnClickListener {
            getBinding().layoutBtnExit.obtainFocus()
            // 退出游戏
            sendEvent(ExitActivityEvent())
        }
        // 添加焦点监听器
        getBinding().layoutBtnExit.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Focused: border and white text; unfocused: border hidden and grey text.
                view.showFocusBorder()
                getBinding().btnExit.setTextColor(Color.WHITE)
            } else {
                view.hideFocusBorder()
                getBinding().btnExit.setTextColor("#ffA6A6A6".toColorInt())
            }
        }

        getBinding().switchVirtualGamdpad.setSwitch(isSwitchGamePadOpened)
        // The editor entrance appears only while the virtual gamepad is on.
        getBinding().entranceEditMapping.visibility = if (isSwitchGamePadOpened) View.VISIBLE else View.GONE
        getBinding().switchXboxMouse.setSwitch(isXboxMouseOpened)


        //虚拟手柄开关
        getBinding().switchVirtualGamdpad.setClickListener {
            //如果打开了编辑面板 先关闭
            if (getBinding().rvMapping.visibility == View.VISIBLE) {
                // Collapses the list through the entrance's own click handler, so the list is
                // never left open when the entrance is hidden below.
                getBinding().entranceEditMapping.performClick()
            }
            // switchState is still the value before this click; the handler flips it, stores it,
            // broadcasts it and shows or hides the entrance to match.
            if (getBinding().switchVirtualGamdpad.switchState) {
                getBinding().switchVirtualGamdpad.setSwitch(false)
                CloudGameSettingDataHelper.setVirtualGamepadOpen(gameId, false)
                sendEvent(HideGamePadEvent()) // 关闭虚拟手柄
                getBinding().entranceEditMapping.gone()
            } else {
                getBinding().switchVirtualGamdpad.setSwitch(true)
                CloudGameSettingDataHelper.setVirtualGamepadOpen(gameId, true)
                sendEvent(ShowGamePadEvent()) // 显示虚拟手柄
                getBinding().entranceEditMapping.visible()
            }
        }

        //使用xbox鼠标
        getBinding().switchXboxMouse.setClickListener {
            // Same toggle pattern as the gamepad switch, stored under CONTENT_TYPE_USE_XBOX_MOUSE
            // for this gameId.
            if (getBinding().switchXboxMouse.switchState) {
                getBinding().switchXboxMouse.setSwitch(false)
                CloudGameSettingDataHelper.setSwitchState(CloudSettingItemEntity.CONTENT_TYPE_USE_XBOX_MOUSE, gameId, false)
                sendEvent(EnableXboxMouse(false))
            } else {
                getBinding().switchXboxMouse.setSwitch(true)
                CloudGameSettingDataHelper.setSwitchState(CloudSettingItemEntity.CONTENT_TYPE_USE_XBOX_MOUSE, gameId, true)
                sendEvent(EnableXboxMouse(true))
            }
        }

        // Returns false so the touch still goes on to click handling, but first requests focus so
        // touch and D-pad focus agree.
        getBinding().switchXboxMouse.setOnTouchListener { view, event -> false.also { view.requestFocus() } }

        //手柄按键设置项
        getBinding().entranceSwitchMapping.initItemStyle()
        getBinding().entranceSwitchMapping.setOnClickListener {
            // 打开手柄编辑页面
            sendEvent(EditGamePadSettingEvent())
        }
        // Same as the Xbox switch: touch requests focus first and is then passed on.
        getBinding().entranceSwitchMapping.setOnTouchListener { view, event -> false.also { view.requestFocus() } }

        // 查找箭头图标
        editMappingIcon = getBinding().entranceEditMapping.findViewById<ImageView>(com.xj.winemu.R.id.iv_icon)
        // Starts collapsed, matching the hidden list that loadProfilesList sets.
        editMappingIcon?.rotation = 90f

        getBinding().entranceEditMapping.setClickListener {
            // Collapsing turns the arrow to 90 and expanding turns it to 270, over the same 300 ms
            // as the list animation.
            val targetRotation = if (getBinding().rvMapping.visibility == View.VISIBLE) 90f else 270f
            editMappingIcon?.animate()?.rotation(targetRotation)?.setDuration(300)?.start()

            if (getBinding().rvMapping.visibility == View.VISIBLE) {
                // 隐藏动画 - 高度渐变+透明度渐变
                val startHeight = getBinding().rvMapping.height
                // A height of 0 means the list was never laid out, so it is hidden at once without
                // animating.
                if (startHeight > 0) {
                    // The animator fades alpha while the update listener shrinks the height: with
                    // startHeight 300, fraction 0.5 gives 150.
                    getBinding().rvMapping.animate()
                        .setDuration(300)
                        .alpha(0f)
                        .setUpdateListener { value ->
                            val fraction = value.animatedFraction
                            getBinding().rvMapping.layoutParams.height =
                                (startHeight * (1 - fraction)).toInt()
                            getBinding().rvMapping.requestLayout()
                        }
                        .withEndAction {
                            // The end action restores alpha 1 and the original height, so only
                            // GONE keeps the list hidden.
                            getBinding().rvMapping.visibility = View.GONE
                            getBinding().rvMapping.alpha = 1f
                            getBinding().rvMapping.layoutParams.height = startHeight
                        }
                        .start()
                } else {
                    // Hidden at once with no animation.
                    getBinding().rvMapping.visibility = View.GONE
                }
            } else {
                // 显示动画 - 高度渐变+透明度渐变
                getBinding().rvMapping.visibility = View.VISIBLE
                // 获取实际内容高度
                getBinding().rvMapping.measure(
                    View.MeasureSpec.makeMeasureSpec(getBinding().rvMapping.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                // targetHeight is the measured content height; the list is then set to 0 height
                // and alpha 0 so the animation grows it from nothing.
                val targetHeight = getBinding().rvMapping.measuredHeight
                getBinding().rvMapping.layoutParams.height = 0
                getBinding().rvMapping.alpha = 0f

                // Each frame sets the height to targetHeight times fraction: with a target of 240,
                // fraction 0.25 gives 60.
                getBinding().rvMapping.animate()
                    .setDuration(300)
                    .alpha(1f)
                    .setUpdateListener { value ->
                        val fraction = value.animatedFraction
                        getBinding().rvMapping.layoutParams.height = (targetHeight * fraction).toInt()
                        getBinding().rvMapping.requestLayout()
                    }
                    .withEndAction {
                        // Sets the exact target at the end, since truncated intermediate values
                        // may fall short of it.
                        getBinding().rvMapping.layoutParams.height = targetHeight
                        getBinding().rvMapping.requestLayout()
                    }
                    .start()
            }
        }

        getBinding().llControlsContent.setOnFocusedChangedListener { newFocusedView ->
            if (newFocusedView is View && newFocusedView !is RecyclerView) {
                // Keeps the focused control 30 adaptive units below the top of the scroll view;
                // RecyclerView focus is skipped because its rows are handled in the listener
                // below.
                getBinding().svControls.smoothScrollTo(0, newFocusedView.top - 30.toAdaptiveSize().toPx())
            }
        }

        getBinding().rvMapping.getFocusableAdapter()?.setOnItemFocusListener { newFocusedView, direction ->
            if (newFocusedView == -1) return@setOnItemFocusListener
            //滚动到对应位置
            val destY = getBinding().rvMapping.top + newFocusedView * getBinding().rvMapping.getChildAt(0).height
            getBinding().svControls.smoothScrollTo(0, destY - 30.toAdaptiveSize().toPx())
        }

        // 透明度

        getBinding().keyMapAlpha.initProgressStyle()
        // The stored opacity is a fraction and the slider runs from 0 to 100, so 0.6 becomes 60.
        getBinding().keyMapAlpha.setProgress((InputControlsManager.getOverlayOpacity() * 100).toInt())

        getBinding().keyMapAlpha.setProgressListener { progress, x ->
            val alpha = progress / 100f
            // Only when x is true is the value written, with a synchronous commit; the event is
            // sent with x and alpha either way, so a slider value of 75 always sends 0.75.
            if (x) {
                InputControlsManager.getPreferences().edit().putFloat("sp_k_cur_overlay_opacity", alpha).commit()
            }
            sendEvent(UpdateKeyControlsUi(x, alpha))
        }

    }
}
