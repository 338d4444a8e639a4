/*
 * Keeps each game's cloud settings in one SharedPreferences file under keys built by
 * getSettingKey, and turns them into display text, option lists for the settings dialog and the
 * SDK's TYConfig. Switch readers default to off; list readers default to the first value of that
 * type's list, so a game with nothing stored gets the first option everywhere. The two reset calls
 * remove keys, which brings those defaults back. Utils must already hold the application, since
 * every call opens the store through Utils.getApp().
 */
package com.xj.cloud.ui.setting

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils
import com.veltetro.movingrtc.bean.TYConfig
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.data.model.entity.DialogSettingListItemEntity
import com.xj.language.R

/**
 * 云游戏设置存储: per-game settings, one key per setting and game ([getSettingKey]). Switches are
 * stored as Boolean, option lists as the chosen option's valueInt; every reader and writer goes
 * through the same key.
 */
object CloudGameSettingDataHelper {

    /** Options per content type: valueInt of each option, the first is the default. */
    private val VIDEO_CODEC_VALUES = listOf(0, 1) // 0 H.264 (AVC), 1 H.265 (HEVC)
    /**
     * First entries are the defaults: 60 fps, 8 Mbps and 10 ms; later entries only set the order
     * shown in the dialog.
     */
    private val FPS_VALUES = listOf(60, 30, 40)
    private val BITRATE_VALUES = listOf(8, 4, 12, 20) // Mbps
    private val JITTER_VALUES = listOf(10, 30, 50, 80) // ms

    /**
     * Keys removed by resetGeneralSetting; the gamepad-shown switch is in neither list, so neither
     * reset clears it.
     */
    private val GENERAL_TYPES = listOf(
        CloudSettingItemEntity.CONTENT_TYPE_IDLE_ALITE,
        CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC,
        CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT,
        CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER,
        CloudSettingItemEntity.CONTENT_TYPE_JITTER
    )
    private val CONTROLLER_TYPES = listOf(
        CloudSettingItemEntity.CONTENT_TYPE_DEVICE_ACTIVATE_VIBRATION,
        CloudSettingItemEntity.CONTENT_TYPE_USE_XBOX_MOUSE
    )

    /** Store with both Boolean and Int values under String keys. */
    class SettingStore(private val sp: SharedPreferences) {
        // apply() writes asynchronously; reads in the same process already see the new value.
        fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
        fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()
        fun getBoolean(key: String, default: Boolean) = sp.getBoolean(key, default)
        fun getInt(key: String, default: Int) = sp.getInt(key, default)
        // All removals go into one edit, committed together.
        fun remove(keys: List<String>) = sp.edit().apply { keys.forEach { remove(it) } }.apply()
    }

    /**
     * A new wrapper on each call over the same preference file.
     */
    fun getSettingStore(): SettingStore =
        SettingStore(Utils.getApp().getSharedPreferences("cloud_game_setting", Context.MODE_PRIVATE))

    /**
     * e.g. type 3 for game "demo" gives cloud_setting_3_demo; the same type for another game is a
     * separate key.
     */
    fun getSettingKey(type: Int, gameId: String): String = "cloud_setting_${type}_$gameId"

    /**
     * Nothing stored reads as off.
     */
    fun getSwitchValue(type: Int, gameId: String): Boolean =
        getSettingStore().getBoolean(getSettingKey(type, gameId), false)

    fun setSwitchState(type: Int, gameId: String, open: Boolean) =
        getSettingStore().putBoolean(getSettingKey(type, gameId), open)

    fun isIdleAliteEnabled(gameId: String) = getSwitchValue(CloudSettingItemEntity.CONTENT_TYPE_IDLE_ALITE, gameId)

    fun isDeviceVibrationEnabled(gameId: String) =
        getSwitchValue(CloudSettingItemEntity.CONTENT_TYPE_DEVICE_ACTIVATE_VIBRATION, gameId)

    fun isXboxMouseEnabled(gameId: String) = getSwitchValue(CloudSettingItemEntity.CONTENT_TYPE_USE_XBOX_MOUSE, gameId)

    fun isXboxMouseOpen(gameId: String) = isXboxMouseEnabled(gameId)

    fun isVirtualGamepadOpen(gameId: String) = getSwitchValue(CloudSettingItemEntity.CONTENT_TYPE_GAME_PAD_SHOW, gameId)

    fun setVirtualGamepadOpen(gameId: String, open: Boolean) =
        setSwitchState(CloudSettingItemEntity.CONTENT_TYPE_GAME_PAD_SHOW, gameId, open)

    /**
     * A stored value outside the type's list is returned as stored.
     */
    private fun getValue(type: Int, gameId: String): Int =
        getSettingStore().getInt(getSettingKey(type, gameId), valuesOf(type).first())

    /**
     * Every type other than codec, fps and bitrate falls into the jitter list, switch types
     * included.
     */
    private fun valuesOf(type: Int): List<Int> = when (type) {
        CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC -> VIDEO_CODEC_VALUES
        CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT -> FPS_VALUES
        CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER -> BITRATE_VALUES
        else -> JITTER_VALUES
    }

    private fun valueText(type: Int, value: Int): String {
        val app = Utils.getApp()
        return when (type) {
            // Only 1 shows H.265; any other stored value shows H.264.
            CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC ->
                app.getString(if (value == 1) R.string.cloud_option_codec_h265 else R.string.cloud_option_codec_h264)
            CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT -> app.getString(R.string.cloud_option_fps, value)
            CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER -> app.getString(R.string.cloud_option_bitrate, value)
            else -> app.getString(R.string.cloud_option_jitter, value)
        }
    }

    private fun options(type: Int, gameId: String): List<DialogSettingListItemEntity> {
        // Rows are marked selected by value, not index; a stored value outside the list leaves no
        // row selected.
        val current = getValue(type, gameId)
        return valuesOf(type).mapIndexed { index, value ->
            DialogSettingListItemEntity(
                id = index, type = type, isSelected = value == current,
                title = valueText(type, value), valueInt = value
            )
        }
    }

    fun getFpsLimitText(gameId: String) = valueText(CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT,
        getValue(CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT, gameId))

    fun getVideoCodecText(gameId: String) = valueText(CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC,
        getValue(CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC, gameId))

    fun getBitBufferText(gameId: String) = valueText(CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER,
        getValue(CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER, gameId))

    fun getJitterText(gameId: String) = valueText(CloudSettingItemEntity.CONTENT_TYPE_JITTER,
        getValue(CloudSettingItemEntity.CONTENT_TYPE_JITTER, gameId))

    /**
     * The four option getters are the same call; type picks the list.
     */
    fun getFpsLimitOptions(type: Int, gameId: String) = options(type, gameId)
    fun getVideoCodecOptions(type: Int, gameId: String) = options(type, gameId)
    fun getBitBufferOptions(type: Int, gameId: String) = options(type, gameId)
    fun getJitterOptions(type: Int, gameId: String) = options(type, gameId)

    /**
     * Removing the keys restores the first-value and off defaults on next read.
     */
    fun resetGeneralSetting(gameId: String) = getSettingStore().remove(GENERAL_TYPES.map { getSettingKey(it, gameId) })

    fun resetControllerSetting(gameId: String) =
        getSettingStore().remove(CONTROLLER_TYPES.map { getSettingKey(it, gameId) })

    /** The game's stored settings as the SDK's stream configuration. */
    fun buildTYConfig(gameId: String): TYConfig = TYConfig().apply {
        // gameName is set to the game id, not a display name.
        gameName = gameId
        FPS = getValue(CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT, gameId)
        // Codec 1 picks HEVC, anything else AVC, matching valueText.
        preferVideoCodec = if (getValue(CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC, gameId) == 1) {
            TYConfig.VideoCodec.HEVC
        } else TYConfig.VideoCodec.AVC
        // Bitrate example: 8 Mbps gives maxBitrate "8000" and startBitrate "4000", half the
        // maximum; jitter 30 gives JITTER_MIN 30 and JITTER_MAX 60.
        val mbps = getValue(CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER, gameId)
        maxBitrate = (mbps * 1000).toString()
        startBitrate = (mbps * 500).toString()
        val jitter = getValue(CloudSettingItemEntity.CONTENT_TYPE_JITTER, gameId)
        JITTER_MIN = jitter
        JITTER_MAX = jitter * 2
        activateHandleVibration = isDeviceVibrationEnabled(gameId)
        isXboxMouse = isXboxMouseEnabled(gameId)
    }
}
