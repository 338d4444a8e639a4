/*
 * Binds a settings row with a title and an on/off switch for one per-game setting. onBind caches
 * the view binding, sets the title, wires the focus border and click on layout_2, then sets the
 * switch from CloudGameSettingDataHelper. Three content types have dedicated getters, and every
 * other type goes through getSwitchValue. A click flips the switch and writes the new value to the
 * setting store under getSettingKey(contentType, gameId).
 */
package com.xj.cloud.ui.setting.holder

import android.view.View
import com.drake.brv.BindingAdapter
import com.xj.cloud.R
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.databinding.CloudItemSettingSwitchBinding
import com.xj.cloud.ui.setting.CloudGameSettingDataHelper
import com.xj.cloud.vm.CloudSettingItemViewModel
import com.xj.common.utils.setFocusableBorder

object CloudSwitchHolder {


    fun getLayoutId(): Int {
        return R.layout.cloud_item_setting_switch
    }

    fun onBind(
        bindingViewHolder: BindingAdapter.BindingViewHolder,
        data: CloudSettingItemEntity,
        viewModel: CloudSettingItemViewModel
    ) {
        // Reuse the cached view binding, or bind the item view once and cache it
        val binding = if (bindingViewHolder.viewBinding == null) {
            val newBinding = CloudItemSettingSwitchBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, bindingViewHolder.itemView) as CloudItemSettingSwitchBinding
            bindingViewHolder.viewBinding = newBinding
            newBinding
        } else {
            bindingViewHolder.viewBinding as CloudItemSettingSwitchBinding
        }
        binding.tvTitle.text = data.contentName

        // The switch shows its focus style while the row holds focus.
        binding.layout_2.setFocusableBorder {
            resetSwitchOnFocusLost(binding, it)
        }
        binding.layout_2.setOnClickListener {
            onSwitchClick(binding, data, viewModel, it)
        }
        // The state is set on every bind so a recycled switch never shows the previous item's
        // value.
        binding.switchBtn.setSwitch(when (data.contentType) {
            CloudSettingItemEntity.CONTENT_TYPE_IDLE_ALITE -> {
                CloudGameSettingDataHelper.isIdleAliteEnabled(viewModel.gameId)
            }
            CloudSettingItemEntity.CONTENT_TYPE_DEVICE_ACTIVATE_VIBRATION -> {
                CloudGameSettingDataHelper.isDeviceVibrationEnabled(viewModel.gameId)
            }
            CloudSettingItemEntity.CONTENT_TYPE_USE_XBOX_MOUSE -> {
                CloudGameSettingDataHelper.isXboxMouseEnabled(viewModel.gameId)
            }
            else -> {
                CloudGameSettingDataHelper.getSwitchValue(data.contentType,viewModel.gameId)
            }
        }, false)
    }

    /**
     * Runs both when focus is gained and when it is lost, passing the flag straight to
     * setFocusStyle.
     */
    fun resetSwitchOnFocusLost(binding: CloudItemSettingSwitchBinding, hasFocus: Boolean) {
        binding.switchBtn.setFocusStyle(hasFocus)
    }

    fun onSwitchClick(
        binding: CloudItemSettingSwitchBinding,
        entity: CloudSettingItemEntity,
        model: CloudSettingItemViewModel,
        view: View
    ) {
        // The current state is read from the widget rather than the store, so the toggle follows
        // what the user sees: a switch showing on becomes off, and false is written.
        val isActive = binding.switchBtn.getSwitch()
        val targetActive = !isActive

        binding.switchBtn.setSwitch(targetActive, false)
        // The key combines contentType and gameId, so each game keeps its own value for the
        // setting.
        CloudGameSettingDataHelper.getSettingStore().putBoolean(
            CloudGameSettingDataHelper.getSettingKey(entity.contentType,model.gameId),
            targetActive
        )
    }
}
