/*
 * Fetches a guide document from the server and shows guide dialogs built from its text fields.
 * fetchGuidePsPicData posts the user token, stores the reply, then runs its callback. Each show
 * method reads that stored reply, so calling one before a fetch completes shows nothing.
 */
package com.xj.psplay.ui.home

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.drake.net.Post
import com.drake.net.utils.scopeNetLife
import com.xj.common.user.UserManager
import com.xj.psplay.ui.mode.entity.Ps5OpenDocEntity
import com.xj.psplay.ui.view.GuidePsDialogFragment

class GuidePsDialogHotel(val activity: AppCompatActivity) {

    init {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }
        })
    }

    /**
     * Null until the first fetch completes, and replaced by each later successful fetch.
     */
    private var ps5OpenDocEntity: Ps5OpenDocEntity? = null

    /**
     * Unlike the other show methods, this returns the dialog it shows, or null when the home tip
     * is missing or empty.
     */
    fun showGuideFirstPsDialog(): DialogFragment? {
        if (ps5OpenDocEntity != null && !ps5OpenDocEntity?.hometip.isNullOrEmpty()) {
            val dialog = GuidePsDialogFragment.newInstance(ps5OpenDocEntity?.hometip!!)
            // Each show method uses its own tag, so the fragment manager can tell the dialogs
            // apart.
            dialog.show(activity.supportFragmentManager, "guideFirstPsDialog")
            return dialog
        }
        return null
    }

    fun showGuideLoginPsDialog() {
        if (ps5OpenDocEntity != null && !ps5OpenDocEntity?.login.isNullOrEmpty()) {
            val dialog = GuidePsDialogFragment.newInstance(ps5OpenDocEntity?.login!!)
            dialog.show(activity.supportFragmentManager, "guideLoginPsDialog")
        }
    }

    fun showGuideRegisterPsDialog() {
        if (ps5OpenDocEntity != null && !ps5OpenDocEntity?.register.isNullOrEmpty()) {
            val dialog = GuidePsDialogFragment.newInstance(ps5OpenDocEntity?.register!!)
            dialog.show(activity.supportFragmentManager, "guideRegisterPsDialog")
        }
    }

    fun showGuideOpenPsDialog() {
        if (ps5OpenDocEntity != null && !ps5OpenDocEntity?.open.isNullOrEmpty()) {
            val dialog = GuidePsDialogFragment.newInstance(ps5OpenDocEntity?.open!!)
            dialog.show(activity.supportFragmentManager, "guideOpenPsDialog")
        }
    }

    fun showGuideIPPsDialog() {
        if (ps5OpenDocEntity != null && !ps5OpenDocEntity?.ip.isNullOrEmpty()) {
            val dialog = GuidePsDialogFragment.newInstance(ps5OpenDocEntity?.ip!!)
            dialog.show(activity.supportFragmentManager, "guideIPPsDialog")
        }
    }

    /**
     * The request runs in a network scope bound to the activity's lifecycle.
     */
    fun fetchGuidePsPicData(inv: () -> Unit) {
        activity.scopeNetLife {
            // Sends the token as a JSON body and suspends until the reply is parsed; if await
            // throws, the stored value is left unchanged and inv is skipped.
            ps5OpenDocEntity = Post<Ps5OpenDocEntity>("/ps5/get_ps5_open_doc") {
                val args = hashMapOf<String, Any?>("token" to UserManager.token)
                json(args)
            }.await()

            // The field is set before this runs, so the callback can call the show methods
            // directly.
            inv()
        }
    }
}
