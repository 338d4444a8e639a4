/*
 * Runs Apple sign-in through Firebase's OAuth provider flow and also picks up a sign-in result
 * that was left pending, for example after the activity was recreated. Construction checks for
 * that pending result at once, so the parent's auth must already be set. On success, both paths
 * pass the signed-in user to the parent's shared callback; on failure they only log.
 */
package com.xj.landscape.launcher.firebase

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.auth.OAuthProvider
import kotlinx.coroutines.launch

class FirebaseGenericIdpLogin(private val authLoginUtils: FirebaseAuthLoginUtils, requireActivity: AppCompatActivity) {

    init {
        checkPendingResult(requireActivity)
    }

    private fun checkPendingResult(activity: AppCompatActivity) {
        // The check runs in the activity's lifecycle scope and is cancelled if the activity is
        // destroyed before it starts.
        activity.lifecycleScope.launch {
            val pendingResultTask = authLoginUtils.auth.pendingAuthResult
            // pendingAuthResult is non-null only while a provider sign-in started earlier is still
            // in progress.
            if (pendingResultTask != null) {
                // There's something already here! Finish the sign-in for your user.
                pendingResultTask
                        .addOnSuccessListener { authResult ->
                            LogUtils.d("checkPending:onSuccess:$authResult")
                            authLoginUtils.callback?.invoke(authResult.user)
                        }
                        .addOnFailureListener { e -> LogUtils.d("checkPending:onFailure", e) }
            } else {
                LogUtils.d("checkPending: null")
            }
        }
    }

    /**
     * 开始苹果登录
     */
    fun startAppleSignIn(requireActivity: AppCompatActivity) {
        val scopes: List<String> = listOf("email", "name")

        // Initialize an OAuthProvider builder for the provider apple.com
        // and add the scopes to get more user info.
        val provider = OAuthProvider.newBuilder("apple.com", authLoginUtils.auth)
        provider.setScopes(scopes)

        // This opens the provider's sign-in flow on top of this activity, and the result arrives
        // later through the listeners.
        val task = authLoginUtils.auth
            .startActivityForSignInWithProvider( /* activity= */requireActivity, provider.build())
        task
            .addOnSuccessListener {
                LogUtils.d("activitySignIn:onSuccess:${it.user}")
                // it.user can be null and is passed to the callback unchanged.
                authLoginUtils.callback?.invoke(it.user)
            }
            .addOnFailureListener { e -> LogUtils.d("activitySignIn:onFailure", e) }
    }


}
