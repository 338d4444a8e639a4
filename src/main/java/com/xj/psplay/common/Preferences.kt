/*
 * Wraps one SharedPreferences file; every property reads or writes it on each access, so nothing
 * is cached and writes go out asynchronously through apply. Boolean settings go through the
 * BooleanPref delegate, enums are stored as their value string, and a missing or unknown string
 * reads as the enum's default. videoProfile combines resolution, fps, codec and the optional
 * bitrate into the object the streaming layer takes.
 */
package com.xj.psplay.common

import android.content.Context
import com.xj.psplay.lib.ConnectVideoProfile

/**
 * Remote-play settings, kept in one SharedPreferences file so they can be exported and imported
 * as a whole (see [exportAndShareAllSettings]).
 */
class Preferences(context: Context) {
    /**
     * The last field is the default bitrate in kbit/s, used whenever no bitrate is stored.
     */
    enum class Resolution(val value: String, val width: Int, val height: Int, val bitrate: Int) {
        RES_360P("360p", 640, 360, 2000),
        RES_540P("540p", 960, 540, 6000),
        RES_720P("720p", 1280, 720, 10000),
        RES_1080P("1080p", 1920, 1080, 15000)
    }

    enum class FPS(val value: String, val fps: Int) {
        FPS_30("30", 30),
        FPS_60("60", 60)
    }

    enum class Codec(val value: String) {
        CODEC_H264("h264"),
        CODEC_H265("h265")
    }

    val sharedPreferences = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    var swapCrossMoon by BooleanPref(KEY_SWAP_CROSS_MOON, false)
    var onScreenControlsEnabled by BooleanPref(KEY_ON_SCREEN_CONTROLS, false)
    var touchpadOnlyEnabled by BooleanPref(KEY_TOUCHPAD_ONLY, true)
    var rumbleEnabled by BooleanPref(KEY_RUMBLE, true)
    var motionEnabled by BooleanPref(KEY_MOTION, true)
    var logVerbose by BooleanPref(KEY_LOG_VERBOSE, false)

    /**
     * A stored "720p" reads as RES_720P; a missing key or an unknown string such as "4k" reads as
     * RES_1080P.
     */
    var resolution: Resolution
        get() = sharedPreferences.getString(KEY_RESOLUTION, null)
            ?.let { v -> Resolution.values().firstOrNull { it.value == v } } ?: Resolution.RES_1080P
        set(value) = sharedPreferences.edit().putString(KEY_RESOLUTION, value.value).apply()

    var fps: FPS
        get() = sharedPreferences.getString(KEY_FPS, null)
            ?.let { v -> FPS.values().firstOrNull { it.value == v } } ?: FPS.FPS_60
        set(value) = sharedPreferences.edit().putString(KEY_FPS, value.value).apply()

    var codec: Codec
        get() = sharedPreferences.getString(KEY_CODEC, null)
            ?.let { v -> Codec.values().firstOrNull { it.value == v } } ?: Codec.CODEC_H265
        set(value) = sharedPreferences.edit().putString(KEY_CODEC, value.value).apply()

    /** kbit/s; null means the default of the resolution. */
    var bitrate: Int?
        get() = if (sharedPreferences.contains(KEY_BITRATE)) sharedPreferences.getInt(KEY_BITRATE, 0) else null
        set(value) = sharedPreferences.edit().apply {
            // Writing null removes the key, so the getter falls back to the resolution's default
            // again.
            if (value == null) remove(KEY_BITRATE) else putInt(KEY_BITRATE, value)
        }.apply()

    val videoProfile
        get() = resolution.let {
            // Example: 720p, 60 fps, h265 and no stored bitrate give ConnectVideoProfile(1280,
            // 720, 60, 10000, "h265"); a stored 8000 replaces the 10000.
            ConnectVideoProfile(it.width, it.height, fps.fps, bitrate ?: it.bitrate, codec.value)
        }

    /**
     * Inner, so each delegate reads the enclosing instance's file; the property argument is not
     * used, and the key comes from the constructor.
     */
    private inner class BooleanPref(val key: String, val default: Boolean) {
        operator fun getValue(thisRef: Any?, property: Any?) = sharedPreferences.getBoolean(key, default)
        operator fun setValue(thisRef: Any?, property: Any?, value: Boolean) =
            sharedPreferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        /**
         * SettingsExport copies every entry of this file, so any key written here is also exported
         * and imported.
         */
        const val NAME = "psplay_preferences"
        const val KEY_SWAP_CROSS_MOON = "swap_cross_moon"
        const val KEY_ON_SCREEN_CONTROLS = "on_screen_controls"
        const val KEY_TOUCHPAD_ONLY = "touchpad_only"
        const val KEY_RUMBLE = "rumble"
        const val KEY_MOTION = "motion"
        const val KEY_LOG_VERBOSE = "log_verbose"
        const val KEY_RESOLUTION = "resolution"
        const val KEY_FPS = "fps"
        const val KEY_CODEC = "codec"
        const val KEY_BITRATE = "bitrate"
    }
}
