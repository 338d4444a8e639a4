/*
 * Checks under Robolectric that FirebaseAuthLoginUtils starts Firebase only when the "uminit"
 * preference is 1, and that its Google and generic identity-provider helpers deliver their results
 * to the callbacks the test installs. Tokens and users all land in one results list, so the final
 * asserts rest on call order: first the token from the successful result, then the null user from
 * the empty intent, then the user from the Apple sign-in started through firebaseGenericIdpLogin.
 */
package com.xj.landscape.launcher

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.SPUtils
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseUser
import com.xj.landscape.launcher.firebase.FirebaseAuthLoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseLoginTest {
    /**
     * Builds a SignInCredential by reflection through its declared nine-argument constructor. Only
     * the id (first argument) and the idToken (seventh) are set; every other argument is null.
     */
    private fun credential(idToken: String?) = SignInCredential::class.java.getDeclaredConstructor(
        String::class.java, String::class.java, String::class.java, String::class.java, Uri::class.java,
        String::class.java, String::class.java, String::class.java, PublicKeyCredential::class.java
    ).apply { isAccessible = true }.newInstance("user@example.com", null, null, null, null, null, idToken, null, null)

    /** Firebase starts only with the user's consent; the Play services check answers; Google and Apple sign-in reach their callbacks. */
    @Test fun signInHelpersReachTheirCallbacks() {
        val app = RuntimeEnvironment.getApplication()
        // With "uminit" at 0, the init call must create no FirebaseApp. After it is set to 1, a
        // second call must create exactly one.
        SPUtils.getInstance().put("uminit", 0)
        FirebaseAuthLoginUtils.initFirebaseAuth(app)
        assertTrue(FirebaseApp.getApps(app).isEmpty())
        SPUtils.getInstance().put("uminit", 1)
        FirebaseAuthLoginUtils.initFirebaseAuth(app)
        assertEquals(1, FirebaseApp.getApps(app).size)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val utils = FirebaseAuthLoginUtils()
        val results = mutableListOf<Any?>()
        // A null user is recorded as "no user", so a failed result still adds an entry and keeps
        // the list positions the final asserts index.
        utils.callback = { results += it ?: "no user" }
        utils.init(activity)
        utils.firebaseGoogleLogin.tokenCallback = { results += it }
        // The Robolectric environment has no Play services, so the availability check must report
        // false.
        assertFalse("no Play services here", utils.firebaseGoogleLogin.isGooglePlayAvailable(activity))

        val ok = Intent()
        // The success status and the credential are written with SafeParcelableSerializer under
        // the "status" and "sign_in_credential" extra keys, which the test expects
        // handleSignInResult to read.
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, ok, "status")
        SafeParcelableSerializer.serializeToIntentExtra(credential("id-token-1"), ok, "sign_in_credential")
        utils.firebaseGoogleLogin.handleSignInResult(ok)
        // An empty intent carries neither status nor credential. The test expects it to end in the
        // user callback with null.
        utils.firebaseGoogleLogin.handleSignInResult(Intent())
        utils.firebaseGenericIdpLogin.startAppleSignIn(activity)
        // Idles the main looper so callbacks posted during the Apple sign-in run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the first two entries are compared by value. The third must be a FirebaseUser whose
        // providerId is "apple.com".
        assertEquals(listOf<Any?>("id-token-1", "no user"), results.take(2))
        assertEquals("apple.com", (results[2] as FirebaseUser).providerId)
    }
}
