/*
 * Shows a list of on/off setting rows whose states mirror stored preferences, and lets the user
 * flip them by touch or by an A-button event. initView builds the list, loads each entry's
 * switchStatus from Preferences by its numeric id, and wires focus tracking. initData subscribes
 * to reset and A-button events that act on the list only while this fragment is visible. Ids 1 to
 * 6 map to boolean preferences, while id 7 has no switch and opens SettingsLogsActivity. The
 * focused row's position is kept in mBindingAdapterPosition, so the A-button handler and the focus
 * group know which row to act on.
 */
package com.xj.psplay.ui.setting.tab

import android.content.Intent
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.SimpleItemAnimator
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.drake.channel.receiveEvent
import com.xiaoji.module.psstream.R
import com.xiaoji.module.psstream.databinding.FragmentBasicSettingBinding
import com.xiaoji.module.psstream.databinding.ItemBasicSettingBinding
import com.xj.base.ext.gone
import com.xj.base.ext.visible
import com.xj.common.utils.dimen
import com.xj.common.utils.dp
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder
import com.xj.common.view.UltraSpaceItemDecoration
import com.xj.psplay.common.Preferences
import com.xj.psplay.ui.base.EngineNavFragment
import com.xj.psplay.ui.event.ButtonAEvent
import com.xj.psplay.ui.event.RestConfigEvent
import com.xj.psplay.ui.mode.entity.BasicSettingEntity
import com.xj.psplay.ui.setting.PsSettingVM

class BasicSettingFragment :
    EngineNavFragment<FragmentBasicSettingBinding>(R.layout.fragment_basic_setting) {

    private val psSettingVM: PsSettingVM by activityViewModels()
    /**
     * Adapter position of the row that last gained focus. The row focus listener writes it, and
     * the A-button handler and customFocusGroup read it. It starts at 0, so the first row is the
     * target before any focus change.
     */
    private var mBindingAdapterPosition = 0
    /**
     * Lazy, so requireActivity is first called on use, after the fragment is attached, not at
     * construction.
     */
    private val preferences by lazy { Preferences(requireActivity().applicationContext) }
    override fun initData() {
        // Resets every switch to its default and persists it: ids 1, 2 and 6 go off, and ids 3, 4
        // and 5 go on. For example, the row with id 4 gets switchStatus true and rumbleEnabled
        // true.
        receiveEvent<RestConfigEvent>(
        ) {
            // A hidden tab ignores the event, so a reset from elsewhere touches only the list on
            // screen.
            if (isVisible) {
                binding.recyclerView.bindingAdapter.models
                    ?.forEachIndexed { index, data ->
                        if (data is BasicSettingEntity) {
                            when (data.id) {
                                1 -> {
                                    data.switchStatus = false
                                    preferences.swapCrossMoon = data.switchStatus
                                }
                                2 -> {
                                    data.switchStatus = false
                                    preferences.onScreenControlsEnabled = data.switchStatus
                                }
                                3 -> {
                                    data.switchStatus = true
                                    preferences.touchpadOnlyEnabled = data.switchStatus
                                }
                                4 -> {
                                    data.switchStatus = true
                                    preferences.rumbleEnabled = data.switchStatus
                                }
                                5 -> {
                                    data.switchStatus = true
                                    preferences.motionEnabled = data.switchStatus
                                }
                                6 -> {
                                    data.switchStatus = false
                                    preferences.logVerbose = data.switchStatus
                                }
                            }
                        }
                        // Runs for every index, including id 7 and non-entity models, so onBind
                        // redraws each row's switch image from the new status.
                        binding.recyclerView.bindingAdapter.notifyItemChanged(index)
                    }
            }
        }
        // Acts on the row at mBindingAdapterPosition, but only if that model still reports
        // hasFocus.
        receiveEvent<ButtonAEvent>(
        ) {
            if (isVisible) {
                // If models is null, data is null and the handler does nothing.
                val data = binding.recyclerView.bindingAdapter.models?.get(
                    mBindingAdapterPosition
                ) as BasicSettingEntity?
                if (data?.hasFocus == true) {
                    // Same target as the row click handler, so the A button and a touch on row 7
                    // behave alike.
                    if (data.id == 7) {
                        startActivity(
                            Intent(
                                activity,
                                SettingsLogsActivity::class.java
                            )
                        )
                    } else {
                        // The model changes and is stored; the row is redrawn from it by onBind.
                        data.switchStatus = !data.switchStatus
                        // Persists through the same id-to-preference mapping as the reset and
                        // touch paths.
                        saveSwitch(data)
                        binding.recyclerView.bindingAdapter.notifyItemChanged(
                            mBindingAdapterPosition
                        )
                    }
                }
            }
        }
    }

    /**
     * Writes the model's switchStatus to the preference chosen by its id. Any id outside 1 to 6,
     * including 7, writes nothing.
     */
    private fun saveSwitch(model: BasicSettingEntity) {
        when (model.id) {
            1 -> preferences.swapCrossMoon = model.switchStatus
            2 -> preferences.onScreenControlsEnabled = model.switchStatus
            3 -> preferences.touchpadOnlyEnabled = model.switchStatus
            4 -> preferences.rumbleEnabled = model.switchStatus
            5 -> preferences.motionEnabled = model.switchStatus
            6 -> preferences.logVerbose = model.switchStatus
        }
    }

    override fun initView() {
        // Puts 12dp between rows and at the list edges.
        binding.recyclerView.addItemDecoration(
            UltraSpaceItemDecoration.Builder()
                .setItemSpace(12.dp, 12.dp)
                .setEdgeSpace(12.dp, 12.dp)
                .build()
        )
        (binding.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Change animations are switched off just before, so notifyItemChanged redraws a row in
        // place without a cross-fade.
        binding.recyclerView.linear()
            .setup {
                addType<BasicSettingEntity>(R.layout.item_basic_setting)
                // Touch path for the switch icon. It flips the model, persists it, and sets the
                // icon directly instead of calling notifyItemChanged.
                onFastClick(R.id.iv_switch) { id ->
                    if (id == R.id.iv_switch) {
                        val model = getModel<BasicSettingEntity>()
                        model.switchStatus = !model.switchStatus
                        when (model.id) {
                            1 -> {
                                preferences.swapCrossMoon = model.switchStatus
                            }
                            2 -> {
                                preferences.onScreenControlsEnabled = model.switchStatus
                            }
                            3 -> {
                                preferences.touchpadOnlyEnabled = model.switchStatus
                            }
                            4 -> {
                                preferences.rumbleEnabled = model.switchStatus
                            }
                            5 -> {
                                preferences.motionEnabled = model.switchStatus
                            }
                            6 -> {
                                preferences.logVerbose = model.switchStatus
                            }
                        }
                        if (model.switchStatus) {
                            (getBinding<ItemBasicSettingBinding>().ivSwitch).setImageResource(com.xj.common.R.drawable.comm_switch_on)
                        } else {
                            (getBinding<ItemBasicSettingBinding>().ivSwitch).setImageResource(com.xj.common.R.drawable.comm_switch_off)
                        }
                    }
                }
                // A tap on the whole row does something only for id 7. Other rows change only
                // through the switch icon or the A button.
                onFastClick(R.id.layout) {
                    val model = getModel<BasicSettingEntity>()
                    if (model.id == 7) {
                        startActivity(
                            Intent(
                                activity,
                                SettingsLogsActivity::class.java
                            )
                        )
                    }
                }
                // Runs whenever a row is bound or rebound. It sets texts, hides the switch for id
                // 7, and attaches fresh listeners that capture this row's item.
                onBind {
                    val item = getModel<BasicSettingEntity>()
                    getBinding<ItemBasicSettingBinding>().titleTv.text = item.title
                    getBinding<ItemBasicSettingBinding>().descTv.text = item.desc
                    // Item 7 opens the log viewer and has no switch
                    if (item.id == 7) {
                        getBinding<ItemBasicSettingBinding>().ivSwitch.gone()
                    } else {
                        getBinding<ItemBasicSettingBinding>().ivSwitch.visible()
                    }
                    // A touch moves focus to the row, so the focus border and
                    // mBindingAdapterPosition follow touch as well as D-pad. Returning false lets
                    // the click handlers still receive the event.
                    getBinding<ItemBasicSettingBinding>().layout2.setOnTouchListener { v, _ ->
                        v.requestFocus()
                        false
                    }
                    // Focus decides which row the A button toggles. Gaining focus records the
                    // row's position and hasFocus, and losing focus clears hasFocus. Both branches
                    // repaint the icon from switchStatus.
                    getBinding<ItemBasicSettingBinding>().layout2.setOnFocusChangeListener { view, hasFocus ->
                        if (hasFocus) {
                            view.showFocusBorder(dimen(com.xj.base.R.dimen.dp_10))
                            // bindingAdapterPosition is read when focus arrives, not at bind time.
                            mBindingAdapterPosition = bindingAdapterPosition
                            item.hasFocus = true
                            if (!item.switchStatus) {
                                (getBinding<ItemBasicSettingBinding>().ivSwitch).setImageResource(
                                    com.xj.common.R.drawable.comm_switch_off
                                )
                            } else {
                                (getBinding<ItemBasicSettingBinding>().ivSwitch).setImageResource(
                                    com.xj.common.R.drawable.comm_switch_on
                                )
                            }
                        } else {
                            view.hideFocusBorder()
                            item.hasFocus = false
                            if (item.switchStatus) {
                                (getBinding<ItemBasicSettingBinding>().ivSwitch).setImageResource(
                                    com.xj.common.R.drawable.comm_switch_on
                                )
                            } else {
                                (getBinding<ItemBasicSettingBinding>().ivSwitch).setImageResource(
                                    com.xj.common.R.drawable.comm_switch_off
                                )
                            }
                        }
                    }
                    // The icon shown at bind comes from the model, which is why toggles elsewhere
                    // only need notifyItemChanged.
                    if (item.switchStatus) {
                        (getBinding<ItemBasicSettingBinding>().ivSwitch).setImageResource(com.xj.common.R.drawable.comm_switch_on)
                    } else {
                        (getBinding<ItemBasicSettingBinding>().ivSwitch).setImageResource(com.xj.common.R.drawable.comm_switch_off)
                    }
                }
            }
        // map returns the same entity objects after changing them in place, so the ViewModel's
        // list also carries the loaded statuses. Ids outside 1 to 6 keep whatever switchStatus
        // they already had.
        binding.recyclerView.models = psSettingVM.basicSettingDataList.map {
            when (it.id) {
                1 -> {
                    it.switchStatus = preferences.swapCrossMoon
                }
                2 -> {
                    it.switchStatus = preferences.onScreenControlsEnabled
                }
                3 -> {
                    it.switchStatus = preferences.touchpadOnlyEnabled
                }
                4 -> {
                    it.switchStatus = preferences.rumbleEnabled
                }
                5 -> {
                    it.switchStatus = preferences.motionEnabled
                }
                6 -> {
                    it.switchStatus = preferences.logVerbose
                }
            }
            it
        }
        // When the focus group takes focus, it passes focus to the last focused row. If that row
        // has no laid-out view holder, nothing is requested.
        binding.customFocusGroup.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                if (hasFocus) {
                    (this@BasicSettingFragment.binding.recyclerView.findViewHolderForLayoutPosition(
                        mBindingAdapterPosition
                    ))?.itemView?.requestFocus()
                }
            }
    }
}
