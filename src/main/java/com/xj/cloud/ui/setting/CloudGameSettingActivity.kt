/*
 * Hosts the settings screen for one cloud game, with a menu list of setting categories on one side
 * and a container that shows one category fragment at a time. initView reads the menu id, game id
 * and URL-encoded game name from the intent. It then builds the category list through the view
 * model off the main thread, fills the menu adapter and shows the fragment whose entity id matches
 * the selected menu. Menu clicks and the reset dialog both depend on selectedMenuId, and on
 * entities keeping the same order as the adapter positions.
 */
package com.xj.cloud.ui.setting

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.drake.channel.receiveEvent
import com.drake.channel.sendEvent
import com.drake.net.utils.withDefault
import com.xj.base.base.activity.BaseVmActivity
import com.xj.base.ext.hideView
import com.xj.base.ext.showView
import com.xj.cloud.R
import com.xj.cloud.bean.CloudSettingPageBackPressed
import com.xj.cloud.data.model.entity.CloudSettingEntity
import com.xj.cloud.databinding.CloudActivityGameSettingBinding
import com.xj.cloud.vm.CloudGameSettingViewModel
import com.xj.common.adapter.CommMenu
import com.xj.common.adapter.CommonMenuAdapter
import com.xj.common.data.model.DeviceFunctionsControlsEvent
import com.xj.common.utils.PageFocusHelper
import com.xj.common.utils.XjLog
import com.xj.common.utils.toast.CustomToastUtils
import com.xj.common.view.FocusLinearLayoutManager
import com.xj.common.view.dialog.CommDialogFragment
import com.xj.common.view.floatview.showMenuFloatView
import com.xj.common.view.floatview.MenuIcon
import com.xj.common.view.floatview.MenuItem
import kotlinx.coroutines.launch
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

class CloudGameSettingActivity : BaseVmActivity<CloudGameSettingViewModel, CloudActivityGameSettingBinding>() {

    companion object {
        /**
         * Held in the companion, so one flag is shared by every instance and stays set until
         * setBackPressBlocked(false) is called. While it is true, onBackPressed still sends
         * CloudSettingPageBackPressed but does nothing else.
         */
        private var suppressBackPress: Boolean = false
        fun setBackPressBlocked(blocked: Boolean) { suppressBackPress = blocked }
    }

    private lateinit var focusHelper: PageFocusHelper

    private var menuAdapter: CommonMenuAdapter? = null
    /**
     * Kept in the same order as the menu rows, because setMenus is built by mapping this list and
     * the click listener indexes it by adapter position.
     */
    val entities = mutableListOf<CloudSettingEntity>()
    /**
     * Fragments already attached to the container, in the order they were first shown.
     * showSettingFragment walks this list to show one fragment and hide the rest.
     */
    private val fragments = mutableListOf<CommCloudSettingItemFragment>()

    private var extraParams: HashMap<String, String> = hashMapOf()
    // default select menu
    private var selectedMenuId: Int = CloudSettingEntity.TYPE_GENERAL
    /**
     * Stays empty unless the intent supplies it. The same value goes to buildSettingList, to every
     * fragment's params and to the reset helpers.
     */
    private var gameId: String = ""
    private var gameName: String = ""

    override fun layoutId(): Int {
        return R.layout.cloud_activity_game_setting
    }

    override fun setVariableId(): Int {
        return 0
    }

    private fun showFloatMenu() {
        // Replaces the Y callback that initView set earlier. Both versions end in showResetDialog,
        // so what Y does is unchanged.
        mButtonClick_B = { onBackClicked() }
        mButtonClick_Y = { onResetButtonClicked() }
        
        val menuItems = listOf(
            MenuItem(
                MenuIcon.Y,
                getString(com.xj.language.R.string.cloud_restore_default),
                { onRestoreDefaultClicked() }
            ),
            MenuItem.backItem {
                onMenuBClicked()
            }
        )
        // The float menu items call the callbacks rather than the methods directly, so any later
        // reassignment of mButtonClick_B or mButtonClick_Y also changes what these items do.
        showMenuFloatView(this, menuItems)
    }

    private fun onRestoreDefaultClicked() {
        mButtonClick_Y?.invoke()
    }

    private fun onMenuBClicked() {
        mButtonClick_B?.invoke()
    }

    private fun onBackClicked() {
        onBackPressed()
    }

    private fun onResetButtonClicked() {
        showResetDialog()
    }

    override fun initView(savedInstanceState: Bundle?) {
        focusHelper = PageFocusHelper(this)
        
        mDataBind.topBarView.setTitle(getString(com.xj.language.R.string.cloud_setting_page_title))
        // Reads mButtonClick_B when the click happens, so it uses whatever showFloatMenu assigned,
        // which routes to onBackPressed.
        mDataBind.topBarView.setBackClickListener {
            mButtonClick_B?.invoke()
        }
        
        enableImmersionBar()
        
        mButtonClick_Y = { showResetDialog() }
        mDataBind.btnY.setOnClickListener {
            showResetDialog()
        }

        intent.getStringExtra("menuId")?.let {
            // A non-numeric menuId extra makes toInt throw here.
            selectedMenuId = it.toInt()
        }

        intent.getStringExtra("gameId")?.let {
            gameId = it
            mViewModel.setCurrentGameId(gameId)
        }

        intent.getStringExtra("gameName")?.let {
            // The name arrives URL-encoded. For example "My%20Game" and "My+Game" both decode to
            // "My Game".
            gameName = URLDecoder.decode(it, StandardCharsets.UTF_8.toString())
        }

        mDataBind.commonLoading.showLoading()
        
        initMenuRv()
        
        lifecycleScope.launch {
            // Only the list building runs on the default dispatcher. The coroutine resumes in
            // lifecycleScope on the main thread, so the adapter and fragment changes below run on
            // the UI thread.
            val data = withDefault { 
                mViewModel.buildSettingList(
                    selectedMenuId, 
                    gameId
                ) 
            }
            entities.addAll(data)
            menuAdapter?.setMenus(entities.map { CommMenu(it.getTitleName()) })
            
            mDataBind.rvSettingTitle.requestFocus()
            // If no entity has selectedMenuId, no fragment is shown. If several match, each one is
            // shown in turn and the last one stays visible.
            entities.forEach {
                if (it.id == selectedMenuId) {
                    showSettingFragment(it)
                }
            }
            
            mDataBind.commonLoading.hideLoading()
        }

        showFloatMenu()
    }

    private fun initMenuRv() {
        mDataBind.rvSettingTitle.apply {
            layoutManager = FocusLinearLayoutManager(this@CloudGameSettingActivity).also {
                it.setFocusDirection(View.FOCUS_RIGHT)
            }
            // Needs focusHelper, so initView must create it before calling initMenuRv, or the
            // lateinit access throws.
            menuAdapter = CommonMenuAdapter(focusHelper)
            adapter = menuAdapter
            setCanOutOfBottom(true)
            itemAnimator = null
        }
        menuAdapter?.setOnMenuClickListener { _, position, _ ->
            val entity = entities[position]
            selectedMenuId = entity.id
            showSettingFragment(entity)
        }
    }

    /**
     * The event is sent before the suppression check, so listeners hear every back press.
     * Otherwise, the first press while focus is inside a fragment moves focus back to the menu,
     * and a press while the menu has focus closes the screen.
     */
    override fun onBackPressed() {
        sendEvent(CloudSettingPageBackPressed())
        if (suppressBackPress) return
        if (!mDataBind.rvSettingTitle.hasFocus()) {
            mDataBind.rvSettingTitle.requestFocus()
        } else super.onBackPressed()
    }

    override fun initObserver() {
        // Types 3 and 4 turn menu focusability off and back on, and types 5 and 6 hide and show
        // the Y button. All other types are ignored.
        receiveEvent<DeviceFunctionsControlsEvent> { event ->
            when (event.type) {
                3 -> {
                    mDataBind.rvSettingTitle.apply {
                        isFocusable = false
                        isFocusableInTouchMode = false
                    }
                }

                4 -> {
                    mDataBind.rvSettingTitle.apply {
                        isFocusable = true
                        isFocusableInTouchMode = true
                    }
                }

                5 -> {
                    mDataBind.btnY.hideView()
                }

                6 -> {
                    mDataBind.btnY.showView()
                }
            }
        }
    }

    private fun showSettingFragment(settingEntity: CloudSettingEntity) {
        val params = mutableMapOf<String, String>()
        params["gameId"] = gameId
        params["gameName"] = gameName
        // Looks up the title tag first, so a fragment the fragment manager already holds is
        // reused. getFragment creates a new one only when no fragment has that tag.
        val selectFragment = supportFragmentManager.findFragmentByTag(settingEntity.getTitleName())
            as? CommCloudSettingItemFragment ?: settingEntity.getFragment(params)
        if (!fragments.contains(selectFragment)) {
            fragments.add(selectFragment)
            // Adds the fragment only when no fragment with that tag exists, so a fragment found
            // through the tag is not added to the container a second time.
            if (supportFragmentManager.findFragmentByTag(settingEntity.getTitleName()) == null) {
                val transaction = safelyFragmentManager.beginTransaction()
                transaction.add(R.id.layout_setting_item, selectFragment, settingEntity.getTitleName())
                transaction.commit()
            }
        }
        // After the step above, the list always holds at least selectFragment.
        if (fragments.isEmpty()) {
            throw IllegalStateException("fragments must not empty")
        }
        // A separate transaction switches visibility. The shown fragment is capped at RESUMED and
        // the hidden ones at STARTED, so only the visible category reaches onResume. isVisible
        // reflects the state before the pending commits run.
        val transaction = safelyFragmentManager.beginTransaction()
        for (fragment in fragments) {
            // 展示当前需要显示的 fragment
            if (fragment == selectFragment) {
                if (!fragment.isVisible) {
                    transaction.show(fragment)
                    transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                }
            } else if (fragment.isVisible) {
                transaction.hide(fragment)
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
        transaction.commit()
    }

    private fun showResetDialog() {
        CommDialogFragment.newInstance(
            getString(com.xj.language.R.string.comm_dialog_tips),
            getString(com.xj.language.R.string.cloud_restore_default),
            getString(com.xj.language.R.string.comm_ok),
            getString(com.xj.language.R.string.comm_cancel),
        ) {
            // Only result 1 starts a reset. Any other result does nothing.
            when (it) {
                1 -> {
                    // The reset applies to the category selected in the menu. Only TYPE_GENERAL
                    // and TYPE_CONTROLLER have a reset branch, so any other category resets
                    // nothing and shows no toast.
                    val currentEntity = entities.firstOrNull { entity -> entity.id == selectedMenuId }
                    if (currentEntity != null) {
                        if (currentEntity.id == CloudSettingEntity.TYPE_GENERAL) {
                            CloudGameSettingDataHelper.resetGeneralSetting(gameId)
                            // Finds the open fragment for this category by entity id so its list
                            // redraws with the restored values. If that fragment was never
                            // created, the data is still reset but nothing redraws.
                            fragments.firstOrNull { it.getEntity().id == currentEntity.id }
                                ?.notifyListChanged()
                            CustomToastUtils.show(com.xj.language.R.string.cloud_has_restore)
                        } else if (currentEntity.id == CloudSettingEntity.TYPE_CONTROLLER) {
                            CloudGameSettingDataHelper.resetControllerSetting(gameId)
                            fragments.firstOrNull { it.getEntity().id == currentEntity.id }
                                ?.notifyListChanged()
                            CustomToastUtils.show(com.xj.language.R.string.cloud_has_restore)
                        }
                    } else {
                        XjLog.error(
                            "CloudGameSettingActivity",
                            "reset but not found current select (${selectedMenuId})"
                        )
                    }
                }
            }
        }.show(supportFragmentManager, "showResetSingleDialog")
    }

}
