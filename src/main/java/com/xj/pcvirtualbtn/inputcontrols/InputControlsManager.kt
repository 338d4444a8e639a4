package com.xj.pcvirtualbtn.inputcontrols

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils
import org.json.JSONArray

/**
 * Stores the on-screen control profiles, the profile chosen for each game and the overlay opacity.
 * Profile [DEFAULT_PROFILE_ID] is built in and shared by every game.
 */
class InputControlsManager(private val context: Context) {
    private val profiles = ArrayList<ControlsProfile>()

    /** Reads the stored profiles; the built-in one comes first. */
    @Synchronized
    fun loadProfiles(ignoreTemplates: Boolean) {
        profiles.clear()
        profiles += defaultProfile()
        val stored = getPreferences().getString(KEY_PROFILES, null) ?: return
        val array = JSONArray(stored)
        for (i in 0 until array.length()) profiles += ControlsProfile.fromJson(array.getJSONObject(i))
    }

    @Synchronized
    fun getProfiles(): List<ControlsProfile> = ArrayList(profiles)

    /** The profile chosen for this game, or null when none is chosen or it no longer exists. */
    fun getProfileByGameId(gameId: String): ControlsProfile? {
        val id = getPreferences().getInt(KEY_CURRENT_PROFILE + gameId, -1)
        return getProfiles().firstOrNull { it.id == id }
    }

    fun getDefaultProfile(): ControlsProfile = getProfiles().firstOrNull { it.id == DEFAULT_PROFILE_ID } ?: defaultProfile()

    /** A new profile for this game, copied from [from]; stored at once. */
    @Synchronized
    fun createProfile(gameId: String, name: String, from: ControlsProfile): ControlsProfile {
        val id = (profiles.maxOfOrNull { it.id } ?: DEFAULT_PROFILE_ID) + 1
        return from.copy(id, name, gameId).also { profiles += it; store() }
    }

    /** Stores a changed profile (the built-in one is not stored). */
    @Synchronized
    fun saveProfile(profile: ControlsProfile) {
        if (profile.id == DEFAULT_PROFILE_ID) return
        profiles.replaceAll { if (it.id == profile.id) profile else it }
        store()
    }

    private fun store() {
        val array = JSONArray()
        profiles.filter { it.id != DEFAULT_PROFILE_ID }.forEach { array.put(it.toJson()) }
        getPreferences().edit().putString(KEY_PROFILES, array.toString()).apply()
    }

    companion object {
        const val DEFAULT_PROFILE_ID = 100
        /** Overlay opacity (0..1), written by the sidebar's opacity bar under this same key. */
        const val KEY_OVERLAY_OPACITY = "sp_k_cur_overlay_opacity"
        private const val KEY_PROFILES = "sp_k_profiles"
        private const val KEY_CURRENT_PROFILE = "sp_k_cur_profile_"

        fun getPreferences(): SharedPreferences =
            Utils.getApp().getSharedPreferences("input_controls", Context.MODE_PRIVATE)

        fun isCurrentProfile(id: Int, gameId: String) = getPreferences().getInt(KEY_CURRENT_PROFILE + gameId, -1) == id

        fun setCurrentProfile(id: Int, gameId: String) {
            getPreferences().edit().putInt(KEY_CURRENT_PROFILE + gameId, id).apply()
        }

        fun getOverlayOpacity(): Float = getPreferences().getFloat(KEY_OVERLAY_OPACITY, 0.6f)

        private fun defaultProfile() = ControlsProfile(DEFAULT_PROFILE_ID, "Standard").apply {
            fun add(b: Binding, x: Float, y: Float) { elements += ControlsProfile.Element(b, x, y) }
            add(Binding.GAMEPAD_BUTTON_A, 0.88f, 0.78f)
            add(Binding.GAMEPAD_BUTTON_B, 0.95f, 0.64f)
            add(Binding.GAMEPAD_BUTTON_X, 0.81f, 0.64f)
            add(Binding.GAMEPAD_BUTTON_Y, 0.88f, 0.50f)
            add(Binding.GAMEPAD_BUTTON_L1, 0.08f, 0.12f)
            add(Binding.GAMEPAD_BUTTON_L2, 0.18f, 0.12f)
            add(Binding.GAMEPAD_BUTTON_R1, 0.92f, 0.12f)
            add(Binding.GAMEPAD_BUTTON_R2, 0.82f, 0.12f)
            add(Binding.GAMEPAD_BUTTON_SELECT, 0.42f, 0.12f)
            add(Binding.GAMEPAD_BUTTON_START, 0.58f, 0.12f)
            add(Binding.GAMEPAD_DPAD_UP, 0.14f, 0.52f)
            add(Binding.GAMEPAD_DPAD_DOWN, 0.14f, 0.80f)
            add(Binding.GAMEPAD_DPAD_LEFT, 0.07f, 0.66f)
            add(Binding.GAMEPAD_DPAD_RIGHT, 0.21f, 0.66f)
        }
    }
}
