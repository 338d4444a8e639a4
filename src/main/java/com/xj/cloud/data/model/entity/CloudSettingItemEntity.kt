/*
 * Describes one row of the cloud settings list: `type` picks the row kind from the TYPE_
 * constants, `contentType` picks which setting it shows from the CONTENT_TYPE_ constants, and
 * `params` carries extra per-row values keyed by Int. `contentName` turns `contentType` into a
 * localized label using the application context from Utils.getApp().
 */
package com.xj.cloud.data.model.entity

import android.util.SparseArray
import com.blankj.utilcode.util.Utils
import com.xj.language.R

/**
 * CloudSettingItemEntity 列表每一项数据
 */
data class CloudSettingItemEntity(
    var type: Int,
    var contentType: Int = 0,
    var params: SparseArray<Any> = SparseArray()
) {

    /**
     * Returns null when the key was never stored; the cast is unchecked, so the caller's T must
     * match what putParams stored for that key.
     */
    fun <T> getParams(key: Int): T? {
        val data = params.get(key)
        return data as T
    }

    /**
     * Storing under an existing key replaces the earlier value.
     */
    fun putParams(key: Int, value: Any?) {
        params.put(key, value)
    }

    companion object {
        val TYPE_EMPTY_SPACE = -1
        val TYPE_JUMP_ITEM = 1
        val TYPE_TEXT_INPUT = 2
        val TYPE_BTN = 3
        val TYPE_UPDATE = 4
        val TYPE_SWITCH = 5
        val TYPE_SHOW_SELECT_TEXT = 6

        val CONTENT_TYPE_IDLE_ALITE = 1 // 待机调度
        val CONTENT_TYPE_DEVICE_ACTIVATE_VIBRATION = 2 // 设备激活震动
        val CONTENT_TYPE_VIDEO_CODEC = 3 // 视频编码
        val CONTENT_TYPE_USE_XBOX_MOUSE = 4 // 使用鼠标
        val CONTENT_TYPE_FPS_LIMEIT = 5 // FPS
        val CONTENT_TYPE_BIT_BUFFER = 6 // 码率
        val CONTENT_TYPE_JITTER = 7 // 缓冲
        val CONTENT_TYPE_GAME_PAD_SHOW = 8
    }

    /**
     * 根据类型值获取内容
     */
    val contentName: String
        get() = when(contentType) {
            // CONTENT_TYPE_GAME_PAD_SHOW and any unlisted value have no case here, so they fall
            // through to else.
            CONTENT_TYPE_IDLE_ALITE -> Utils.getApp().getString(R.string.cloud_cc_idle)
            CONTENT_TYPE_DEVICE_ACTIVATE_VIBRATION -> Utils.getApp().getString(R.string.cloud_cc_device_activate)
            CONTENT_TYPE_VIDEO_CODEC -> Utils.getApp().getString(R.string.cloud_cc_video_codece)
            CONTENT_TYPE_USE_XBOX_MOUSE -> Utils.getApp().getString(R.string.cloud_cc_use_xbox_mouse)
            CONTENT_TYPE_FPS_LIMEIT -> Utils.getApp().getString(R.string.cloud_cc_fps)
            CONTENT_TYPE_BIT_BUFFER -> Utils.getApp().getString(R.string.cloud_cc_bitrate)
            CONTENT_TYPE_JITTER -> Utils.getApp().getString(R.string.cloud_cc_jitter)
            else -> ""
        }
}
