/*
 * Builds the fixed list of cloud-game settings sections and keeps the game id it was last given.
 * Each call creates new section and item entities, and the only selection it makes is marking the
 * section whose id equals the requested type.
 */
package com.xj.cloud.vm

import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.cloud.data.model.entity.CloudSettingEntity
import com.xj.cloud.data.model.entity.CloudSettingItemEntity

class CloudGameSettingViewModel : BaseViewModel() {
    /**
     * Last id passed to setCurrentGameId; starts empty.
     */
    private var currentGameId = ""
    /**
     * The returned order is the build order: general first, with one switch and four jump items,
     * then controller, with two switches.
     */
    fun buildSettingList(type: Int, gameId: String): List<CloudSettingEntity> {
        val settingList = ArrayList<CloudSettingEntity>()
        val generalSetting = CloudSettingEntity(CloudSettingEntity.TYPE_GENERAL)
        val generalItemList = arrayListOf<CloudSettingItemEntity>(
            CloudSettingItemEntity(
                CloudSettingItemEntity.TYPE_SWITCH,
                CloudSettingItemEntity.CONTENT_TYPE_IDLE_ALITE
            ),
            CloudSettingItemEntity(
                CloudSettingItemEntity.TYPE_JUMP_ITEM,
                CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC
            ),
            CloudSettingItemEntity(
                CloudSettingItemEntity.TYPE_JUMP_ITEM,
                CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT
            ),
            CloudSettingItemEntity(
                CloudSettingItemEntity.TYPE_JUMP_ITEM,
                CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER
            ),
            CloudSettingItemEntity(
                CloudSettingItemEntity.TYPE_JUMP_ITEM,
                CloudSettingItemEntity.CONTENT_TYPE_JITTER
            ),
        )
        generalSetting.items = generalItemList
        settingList.add(generalSetting)


        val controllerSetting = CloudSettingEntity(CloudSettingEntity.TYPE_CONTROLLER)
        controllerSetting.items = arrayListOf<CloudSettingItemEntity>(
            CloudSettingItemEntity(
                CloudSettingItemEntity.TYPE_SWITCH,
                CloudSettingItemEntity.CONTENT_TYPE_DEVICE_ACTIVATE_VIBRATION
            ),
            CloudSettingItemEntity(
                CloudSettingItemEntity.TYPE_SWITCH,
                CloudSettingItemEntity.CONTENT_TYPE_USE_XBOX_MOUSE
            ),
        )
        settingList.add(controllerSetting)

        // Compares each section's id with type. If type equals the id of the controller section,
        // only that section gets selectStatus 1. A type matching neither section leaves both as
        // constructed.
        settingList.forEach {
            if (it.id == type) {
                it.selectStatus = 1
            }
        }
        return settingList
    }

    fun setCurrentGameId(gameId: String) {
        currentGameId = gameId
    }

}
