/*
 * Stand-in for com.google.firebase.auth (firebase-auth is not served; a sign-in service): a plain
 * local sign-in. A provider sign-in signs a new user in at once and completes its task; no
 * sign-in is left pending between runs.
 */
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseUser(val uid: String, val providerId: String, val scopes: List<String>) {
    override fun toString(): String = "FirebaseUser(uid=$uid, providerId=$providerId)"
}

class AuthResult(val user: FirebaseUser?)

class OAuthProvider private constructor(val providerId: String, val scopes: List<String>) {
    class Builder internal constructor(private val providerId: String) {
        private var scopes: List<String> = emptyList()

        fun setScopes(scopes: List<String>): Builder {
            this.scopes = scopes
            return this
        }

        fun build(): OAuthProvider = OAuthProvider(providerId, scopes)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String, auth: FirebaseAuth): Builder = Builder(providerId)
    }
}

class FirebaseAuth private constructor(val app: FirebaseApp) {

    var currentUser: FirebaseUser? = null
        private set

    /** A provider sign-in still in flight; this stand-in finishes each one at once. */
    val pendingAuthResult: Task<AuthResult>?
        get() = null

    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> {
        val user = FirebaseUser(UUID.randomUUID().toString(), provider.providerId, provider.scopes)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }


    companion object {
        private var instance: FirebaseAuth? = null

        /** Needs FirebaseApp.initializeApp first (it throws otherwise). */
        @JvmStatic
        fun getInstance(): FirebaseAuth = synchronized(this) {
            val app = FirebaseApp.getInstance()
            instance?.takeIf { it.app === app } ?: FirebaseAuth(app).also { instance = it }
        }
    }
}

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
