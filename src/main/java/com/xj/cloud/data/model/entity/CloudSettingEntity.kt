/*
 * Describes one cloud settings tab by its id, builds and caches that tab's fragment on first
 * request, and resolves a localized title for the two known ids.
 */
package com.xj.cloud.data.model.entity

import android.os.Bundle
import com.blankj.utilcode.util.Utils
import com.xj.cloud.ui.setting.CommCloudSettingItemFragment
import com.xj.common.data.model.SelectEntity
import com.xj.language.R

/**
 * 云游戏内设置页面实体*/
data class CloudSettingEntity(override var id:Int,
                              var itemFragment:CommCloudSettingItemFragment?=null,
                              var items:List<CloudSettingItemEntity>?=null):SelectEntity() {
    /**
     * These ids are the only ones that getTitleName maps to a string.
     */
    companion object{
        val TYPE_GENERAL = 1
        val TYPE_CONTROLLER = 2
    }

    fun getFragment(map:Map<String,String>?=null): CommCloudSettingItemFragment {
        // The fragment is created once, so the map passed on later calls is ignored and the
        // arguments come from the first call.
        if (itemFragment == null){
            itemFragment = CommCloudSettingItemFragment(this)
            val bundle = Bundle()
            // A null map still gives the fragment an empty Bundle.
            map?.let {
                for ((key,value) in it){
                    bundle.putString(key,value)
                }
            }
            itemFragment?.arguments = bundle
        }
        // Not null here because the branch above assigns it when it was missing.
        return itemFragment!!
    }

    /**
     * Any other id returns an empty string.
     */
    fun getTitleName():String{
        if (id ==TYPE_GENERAL){
            return Utils.getApp().getString(R.string.cloud_title_general)
        }else if (id == TYPE_CONTROLLER){
            return Utils.getApp().getString(R.string.cloud_title_controller)
        }else return ""
    }
}
