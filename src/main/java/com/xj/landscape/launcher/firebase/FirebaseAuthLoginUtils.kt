/*
 * Sets up Firebase Authentication and the two sign-in helpers, which report results back through
 * one shared callback. The static initializer starts the default Firebase app only when a stored
 * flag equals 1 and no app exists yet, and it logs any failure instead of throwing. An instance
 * must have init called before its lateinit fields are read, because both helpers read auth and
 * callback through the reference passed to them.
 */
package com.xj.landscape.launcher.firebase

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.SPUtils
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.xj.common.utils.XjLog

class FirebaseAuthLoginUtils {

    companion object {
        fun initFirebaseAuth(context: Context) {
            try {
                if (SPUtils.getInstance().getInt("uminit", 0) == 1 && FirebaseApp.getApps(context)
                        .isEmpty()
                ) {
                    FirebaseApp.initializeApp(context)
                }
            } catch (e: Throwable) {
                XjLog.e("Firebase", "initFirebaseAuth error, " + e.message)
            }
        }
    }

    lateinit var auth: FirebaseAuth
    lateinit var firebaseGoogleLogin: FirebaseGoogleLogin
    lateinit var firebaseGenericIdpLogin: FirebaseGenericIdpLogin

    var callback: ((Any?) -> Unit)? = null

    fun init(requireActivity: AppCompatActivity) {
        // Initialize Firebase Auth
        auth = Firebase.auth
        // auth must already be assigned here, since FirebaseGenericIdpLogin's constructor launches
        // a coroutine that reads it.
        firebaseGoogleLogin = FirebaseGoogleLogin(this, requireActivity)
        firebaseGenericIdpLogin = FirebaseGenericIdpLogin(this, requireActivity)
    }

}
