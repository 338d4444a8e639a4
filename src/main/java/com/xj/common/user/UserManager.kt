package com.xj.common.user

import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * The signed-in user: session token and user id, kept across starts.
 */
object UserManager {
    private const val SP = "user_manager"
    private val sp by lazy { Utils.getApp().getSharedPreferences(SP, Context.MODE_PRIVATE) }

    var token: String
        get() = sp.getString("token", "") ?: ""
        set(value) = sp.edit().putString("token", value).apply()

    var uid: String
        get() = sp.getString("uid", "") ?: ""
        set(value) = sp.edit().putString("uid", value).apply()

    /** A chat-app sign-in confirmed [openid]: the user is known by it from now on. */
    fun loginWechat(openid: String) {
        uid = openid
    }
}
