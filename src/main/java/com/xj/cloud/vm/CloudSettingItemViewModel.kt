/*
 * Maps each setting row to a holder by its item type. getItemLayout picks the layout for a type,
 * and bindItem hands the row and this view model to the matching holder, so the two methods must
 * agree on the supported types. Jump and switch are the supported types. It also keeps an active
 * flag, toggled by activate and deactivate, and the game id set through setGameId.
 */
package com.xj.cloud.vm

import androidx.lifecycle.LifecycleObserver
import com.drake.brv.BindingAdapter
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.cloud.data.model.entity.CloudSettingEntity
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.ui.setting.holder.CloudJumpHolder
import com.xj.cloud.ui.setting.holder.CloudSwitchHolder
import com.xj.common.R

class CloudSettingItemViewModel : BaseViewModel(), LifecycleObserver {
    private var active = false
    var gameId = ""
        private set


    fun getItemLayout(type: Int): Int {
        return if (type == CloudSettingItemEntity.TYPE_JUMP_ITEM) {
            CloudJumpHolder.getLayoutId()
        } else if (type == CloudSettingItemEntity.TYPE_SWITCH) {
            CloudSwitchHolder.getLayoutId()
        } else {
            R.layout.item_un_support
        }
    }

    fun setGameId(mEntity: CloudSettingEntity, gameId: String) {
        this.gameId = gameId
    }

    fun deactivate() {
        active = false
    }

    fun activate() {
        active = true
    }

    /**
     * Any other type is left unbound, which matches the item_un_support layout that getItemLayout
     * returns for it.
     */
    fun bindItem(viewHolder: BindingAdapter.BindingViewHolder, entity: CloudSettingItemEntity) {
        val type = entity.type
        if (type == CloudSettingItemEntity.TYPE_JUMP_ITEM) {
            CloudJumpHolder.onBind(viewHolder, entity,this)
        } else if (type == CloudSettingItemEntity.TYPE_SWITCH) {
            CloudSwitchHolder.onBind(viewHolder, entity,this)
        } 
    }
}
