/*
 * Stand-in for com.google.firebase.FirebaseApp (firebase is not served; a sign-in service): the
 * app's Firebase instance, present once initializeApp has run.
 */
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.toList() }

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(apps) {
            apps.firstOrNull() ?: FirebaseApp(context.applicationContext).also { apps.add(it) }
        }

        /** The initialised app; throws when initializeApp has not run (as the service does). */
        @JvmStatic
        fun getInstance(): FirebaseApp = synchronized(apps) {
            apps.firstOrNull() ?: throw IllegalStateException(
                "Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first."
            )
        }
    }
}

/** Entry of the Kotlin extensions (Firebase.auth). */
object Firebase
