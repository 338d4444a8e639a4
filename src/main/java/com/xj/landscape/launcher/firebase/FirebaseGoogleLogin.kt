/*
 * Runs Google sign-in through the Play services Identity API and turns the returned credential
 * into an ID token. The host must set two hooks: intentLauncher, which starts the
 * IntentSenderRequest, and tokenCallback, which receives the token. startSignIn asks for a
 * PendingIntent and launchSignIn hands it to intentLauncher. The host then passes the result
 * Intent to handleSignInResult. Only an ApiException reaches the parent's shared callback, and it
 * does so with null.
 */
package com.xj.landscape.launcher.firebase

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.xj.common.config.SdkConfig

class FirebaseGoogleLogin(private val authLoginUtils: FirebaseAuthLoginUtils, requireActivity: AppCompatActivity) {
    /**
     * If this is unset, a successful sign-in is dropped without notice.
     */
    var tokenCallback: ((idToken: String) -> Unit)? = null
    /**
     * If this is null, startSignIn gets the intent but nothing is launched.
     */
    var intentLauncher: ((request: IntentSenderRequest) -> Unit)? = null

    // 你的客户端 ID
    private val serverClientId = SdkConfig.Firebase.serverClientId()
    /**
     * It is assigned during construction, so every public method can use it.
     */
    private lateinit var signInClient: SignInClient

    init {
        createSignInClient(requireActivity)
    }

    // 在登录成功后处理结果
    fun handleSignInResult(intent: Intent) {
        try {
            val credential = signInClient.getSignInCredentialFromIntent(intent)
            val idToken = credential.googleIdToken
            // A credential without an ID token is only logged, and neither callback fires.
            if (idToken != null) {
                // 使用这个 idToken 与你的后端服务交互或 Firebase 交互
                LogUtils.d("firebaseAuthWithGoogle: " + credential.id)
                tokenCallback?.invoke(idToken)
            } else {
                LogUtils.d("No ID token!")
            }
        } catch (e: ApiException) {
            LogUtils.d("Google sign in failed", e)
            // Failure reports null on the shared callback rather than through tokenCallback.
            authLoginUtils.callback?.invoke(null)
        }
    }

    private fun createSignInClient(context: Context) {
        signInClient = Identity.getSignInClient(context)
    }

    /**
     * 检查设备上 Google Play 服务是否可用
     *
     * @param context 上下文
     * @return 如果 Google Play 服务可用则返回 true，否则返回 false
     */
    fun isGooglePlayAvailable(context: Context): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
        // Any status other than SUCCESS, such as services that are missing or need updating,
        // returns false.
        return resultCode == ConnectionResult.SUCCESS
    }

    private fun launchSignIn(intent: PendingIntent) {
        try {
            val request: IntentSenderRequest = IntentSenderRequest.Builder(intent).build()
            intentLauncher?.invoke(request)
        } catch (e: IntentSender.SendIntentException) {
            LogUtils.d("Couldn't start Sign In: " + e.localizedMessage)
        }
    }

    // 开始登录流程
    fun startSignIn() {
        // The server client ID is what makes the returned credential carry an ID token meant for
        // that backend.
        val signInRequest = GetSignInIntentRequest.builder()
            .setServerClientId(serverClientId)
            .build()
        signInClient.getSignInIntent(signInRequest)
            .addOnSuccessListener { pendingIntent: PendingIntent? ->
                launchSignIn(
                    pendingIntent!!
                )
            }
            .addOnFailureListener { e ->
                LogUtils.d("Google Sign-in failed", e)
            }
    }
}
