/*
 * Runs a settings screen with a title list on the left and three setting fragments on the right.
 * The title rows come from the view model in initObserver. Picking a row stores its position in
 * navHostContainerIndex, shows the matching fragment and rebuilds the floating bottom menu.
 * dispatchKeyEvent reads that position to decide whether the A button becomes a ButtonAEvent, and
 * a row's selectStatus moves between 1 and 2 as the title list gains and loses focus. Restoring
 * defaults always goes through a confirmation dialog before mViewModel.reset runs.
 */
package com.xj.psplay.ui.setting

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.drake.channel.sendEvent as sendChannel
import com.drake.softinput.hideSoftInput
import com.xiaoji.module.psstream.databinding.ActivityPsSettingLayoutBinding
import com.xiaoji.module.psstream.databinding.ItemLeftTitleSettingBinding
import com.xj.base.base.activity.BaseVmActivity
import com.xj.base.ext.hideView as baseViewB
import com.xj.base.ext.visible as baseViewD
import com.xj.base.ext.showHideFragment as showHideG
import com.xj.base.ext.c as showHideC
import com.xj.common.trace.EventTracker
import com.xj.common.utils.dimen as dimensionPx
import com.xj.common.utils.hideFocusBorder as focusableBorderB
import com.xj.common.utils.showFocusBorder as focusableBorderG
import com.xj.common.view.dialog.CommDialogFragment
import com.xj.common.view.floatview.MenuFloatView
import com.xj.common.view.floatview.MenuIcon
import com.xj.common.view.floatview.MenuItem
import com.xj.common.view.floatview.showMenuFloatView as showMenuFloat
import com.xj.common.view.floatview.showMenuFloatView as showMenuFloatList
import com.xj.psplay.ui.base.EngineNavFragment
import com.xj.psplay.ui.setting.tab.ExportImportSettingFragment
import com.xj.psplay.ui.event.ButtonAEvent
import com.xj.psplay.ui.home.HomePSActivity
import com.xj.psplay.ui.mode.entity.SettingTitleFocusEntity
import com.xj.psplay.ui.setting.tab.BasicSettingFragment
import com.xj.psplay.ui.setting.tab.StreamSettingFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.databinding.ViewDataBinding

class PsSettingActivity : BaseVmActivity<PsSettingVM, ActivityPsSettingLayoutBinding>() {


    /**
     * Position of the selected title, written only by the select listener. A value of 0 makes
     * dispatchKeyEvent consume A presses, and a value of 2 leaves the restore-default item out of
     * the menu.
     */
    private var navHostContainerIndex = 0

    // fragment map
    private val fragmentMap: Map<String, EngineNavFragment<out ViewDataBinding>> =
        mapOf<String, EngineNavFragment<out ViewDataBinding>>(
            "BasicSettingFragment" to BasicSettingFragment(),
            "StreamSettingFragment" to StreamSettingFragment(),
            "ExportImportSettingFragment" to ExportImportSettingFragment()
        )

    companion object {
        // Lives in the companion, so it is shared by every instance and outlives any one activity.
        // While it is true, onBackPressed neither moves focus nor finishes.
        var isIgnoreBackPress = false
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the A key-down on position 0 is consumed. Returning true skips super for that
        // event, but the matching key-up still reaches super below.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            if (navHostContainerIndex == 0) {
                sendChannel(ButtonAEvent())
                return true
            }
        }
        if (event.action == KeyEvent.ACTION_UP) {
            //keyCode=22 右 , keyCode=21 左 , keyCode=20 下 ,keyCode=19 上
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_UP || event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Each arrow release starts its own lifecycle-bound coroutine. Fast navigation
                // therefore queues several hideSoftInput calls, each running 500 ms after its own
                // key-up.
                lifecycleScope.launch {
                    delay(500)
                    hideSoftInput()
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * This same list object becomes the adapter's models in initObserver. The focus listener
     * changes selectStatus on these entries in place and then calls notifyItemChanged for just
     * those rows.
     */
    private val mTitleDataList: MutableList<SettingTitleFocusEntity> = mutableListOf()

    /**
     * Sets the first menu with both the Y restore item and the B back item. The select listener
     * builds the same pair for every position except 2.
     */
    private fun handleFloatBtn() {
        showMenuFloat(this,
            arrayOf(
                MenuItem(MenuIcon.Y, com.xj.language.R.string.psstream_restore_default) {
                    resetDialog()
                },
                MenuItem(MenuIcon.B) {
                    onBackPressed()
                }
            ),
            HomePSActivity.BOTTOM_MASK_VIEW_COLORS
        )
    }

    private fun initMenuRv() {
        val rv = mDataBind.settingTitleRv
        rv.linear().setup({
            addType<SettingTitleFocusEntity>(com.xiaoji.module.psstream.R.layout.item_left_title_setting)
            onBind {
                // Bind the item view on first use and cache the binding on the holder
                val itemBinding = if (viewBinding == null) {
                    // The generated static bind(View) is called through reflection on the first
                    // bind, and the result is cached in viewBinding so later binds reuse it.
                    val binding = ItemLeftTitleSettingBinding::class.java
                        .getMethod("bind", View::class.java)
                        .invoke(null, itemView) as ItemLeftTitleSettingBinding
                    viewBinding = binding
                    binding
                } else {
                    viewBinding as ItemLeftTitleSettingBinding
                }
                val model = getModel<Any>() as SettingTitleFocusEntity
                itemBinding.tvTitle.text = model.name

                // Status 1 draws the focus border and hides viewSelect. Status 2 removes the
                // border and shows viewSelect. Any other value dims the title text and hides both.
                when (model.selectStatus) {
                    1 -> {
                        itemBinding.tvTitle.setTextColor(Color.parseColor("#FAFAFA"))
                        itemBinding.viewBg.focusableBorderG(dimensionPx(com.xj.base.R.dimen.dp_10))
                        itemBinding.viewSelect.baseViewB()
                    }

                    2 -> {
                        itemBinding.tvTitle.setTextColor(Color.parseColor("#FAFAFA"))
                        itemBinding.viewBg.focusableBorderB()
                        itemBinding.viewSelect.baseViewD()
                    }

                    else -> {
                        itemBinding.tvTitle.setTextColor(Color.parseColor("#99FAFAFA"))
                        itemBinding.viewBg.focusableBorderB()
                        itemBinding.viewSelect.baseViewB()
                    }
                }

            }
            onClick(com.xiaoji.module.psstream.R.id.layout) {
                val itemData = getModel<Any>() as SettingTitleFocusEntity
                val rv = mDataBind.settingTitleRv
                rv.selectEntity(itemData)
            }
        }
        )
        mDataBind.settingTitleRv.itemAnimator = null

        // Focus moves the highlight between two styles. For example, if row 1 has status 1 and
        // focus moves into a fragment, the list loses focus and row 1 becomes status 2, so it is
        // redrawn with the select marker instead of the border. When focus comes back, row 1
        // returns to status 1.
        mDataBind.settingTitleRv.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                mTitleDataList.forEachIndexed { index, settingTitleEntity ->
                    if (settingTitleEntity.selectStatus == 2) {
                        settingTitleEntity.selectStatus = 1
                        v as RecyclerView
                        v.getAdapter()?.notifyItemChanged(index)
                    }
                }
            } else {
                mTitleDataList.forEachIndexed { index, settingTitleEntity ->
                    if (settingTitleEntity.selectStatus == 1) {
                        settingTitleEntity.selectStatus = 2
                        v as RecyclerView
                        v.getAdapter()?.notifyItemChanged(index)
                    }
                }
            }
        }

        rv.setOnSelectListener { position ->
            navHostContainerIndex = position
            // Positions other than 0–2 leave the current fragment as it is, but the menu below is
            // still rebuilt.
            when (position) {
                0 -> {
                    fragmentMap["BasicSettingFragment"]?.let {
                        showHideG(it)
                    }
                }
                1 -> {
                    fragmentMap["StreamSettingFragment"]?.let {
                        showHideG(it)
                    }
                }
                2 -> {
                    fragmentMap["ExportImportSettingFragment"]?.let {
                        showHideG(it)
                    }
                }
            }

            val menuItems = mutableListOf<MenuItem>()
            // Example: selecting position 2 gives a menu with only the B item. The Y handler in
            // initObserver then finds no Y entry and does nothing.
            if (navHostContainerIndex != 2) {
                menuItems.add(
                    MenuItem(MenuIcon.Y, com.xj.language.R.string.psstream_restore_default) {
                        resetDialog()
                    })
            }
            menuItems.add(
                MenuItem(MenuIcon.B) {
                    onBackPressed()
                })

            showMenuFloatList(this@PsSettingActivity,
                menuItems,
                HomePSActivity.BOTTOM_MASK_VIEW_COLORS
            )
        }
    }

    override fun layoutId(): Int = com.xiaoji.module.psstream.R.layout.activity_ps_setting_layout


    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.d(EventTracker.StreamUsageReportType.PS_SETTINGS_CLICK_COUNT)

        enableImmersionBar()

        initMenuRv()

        // Passes every fragment from fragmentMap, in map order, for the fl_container view.
        showHideC(
            com.xiaoji.module.psstream.R.id.fl_container,
            0,
            *fragmentMap.values.toTypedArray()
        )

        handleFloatBtn()
    }

    override fun initObserver() {
        // The view model's titles are appended to the existing list, so running this twice would
        // duplicate the rows. mAdapterCount is set to match the list size.
        mTitleDataList.addAll(mViewModel.getTitleDataList())
        mDataBind.settingTitleRv.models = mTitleDataList
        mDataBind.settingTitleRv.mAdapterCount = mTitleDataList.size
        // Taking focus here fires the focus listener above, which turns any status 2 entries into
        // status 1.
        mDataBind.settingTitleRv.requestFocus()

        // Looks up the floating menu with MenuFloatView.obtain, and treats a null result as an
        // empty list. The dialog opens only if that menu holds a Y item, and `return@` stops after
        // the first match so only one dialog opens.
        setMButtonClick_Y {
            MenuFloatView.obtain(this)?.menuItems.orEmpty()
                .forEach {
                    if (it.icon == MenuIcon.Y) {
                        resetDialog()
                        return@setMButtonClick_Y
                    }
                }
        }

        // This button finishes the activity directly, without the isIgnoreBackPress check or the
        // focus step in onBackPressed.
        mDataBind.btnBack.setOnClickListener {
            finish()
        }
    }

    private fun resetDialog() {
        val title = getString(com.xj.language.R.string.psstream_str_restore_default)
        val tip = getString(com.xj.language.R.string.psstream_str_restore_default_desc)
        val okText = getString(com.xj.language.R.string.comm_ok)
        val cancelText = getString(com.xj.language.R.string.comm_cancel)
        val colors = intArrayOf(
            Color.parseColor("#072D5D"), Color.parseColor("#0F3E7B")
        )
        val menuFragment = CommDialogFragment.newInstance(
            title,
            tip,
            okText,
            cancelText,
            colors,
        ) {
            // Only a callback value of 1 runs mViewModel.reset. Any other value just lets the
            // dialog close.
            if (it == 1) {
                mViewModel.reset()
            }
        }
        menuFragment.show(supportFragmentManager, "dialogFragment")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (isIgnoreBackPress) {
            return
        }
        // Back works in two steps. The first press, made while focus is inside a fragment, returns
        // focus to the title list. A second press, with the list focused, finishes the activity.
        if (!mDataBind.settingTitleRv.isFocused) {
            mDataBind.settingTitleRv.requestFocus()
        } else {
            finish()
        }
    }

    override fun setVariableId(): Int = 0
}
