/*
 * Asks the launcher to pin a shortcut for one console. n builds an explicit intent to the home
 * activity by class name, picks the labels and requests the pin. register adds a TheRouter
 * interceptor that answers lookups of the nav interface with a new instance each time.
 */
package com.xj.common.service

import android.app.Activity
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.therouter.TheRouter
import com.therouter.flow.Digraph
import com.therouter.inject.Interceptor
import com.xj.common.R

/**
 * Pins a desktop shortcut that reopens the remote-play home and connects to one console (the home
 * reads the `isShortcut` and `id` extras).
 */
class LandscapeLauncherNavService : ILandscapeLauncherNavService {
    override fun n(activity: Activity, hostId: String, hostName: String, hostType: String) {
        // Without pin support nothing is requested, and the caller gets no signal.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) return
        val intent = Intent(Intent.ACTION_VIEW)
            .setClassName(activity, PS_HOME)
            .putExtra("isShortcut", true)
            .putExtra("id", hostId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Blank values fall back from name to type to id. For example, name "" with type "PS5"
        // gives the label "PS5".
        val label = hostName.ifEmpty { hostType.ifEmpty { hostId } }
        // The shortcut id depends only on hostId, so pinning the same console again uses the same
        // id. The long label adds the type: "Living Room" with "PS5" becomes "Living Room (PS5)".
        val info = ShortcutInfoCompat.Builder(activity, "ps_$hostId")
            .setShortLabel(label)
            .setLongLabel(if (hostType.isEmpty()) label else "$label ($hostType)")
            .setIcon(IconCompat.createWithResource(activity, R.drawable.comm_ic_shortcut))
            .setIntent(intent)
            .build()
        // With a null callback, nothing reports whether the user accepted.
        ShortcutManagerCompat.requestPinShortcut(activity, info, null)
    }

    companion object {
        const val PS_HOME = "com.xj.psplay.ui.home.HomePSActivity"

        /** Lets TheRouter.get(ILandscapeLauncherNavService) hand out this implementation. */
        fun register() = TheRouter.routerInject.addInterceptor(object : Interceptor {
            // Returns a new instance only for the nav interface class, and null for any other
            // class.
            @Suppress("UNCHECKED_CAST")
            override fun <T> interception(clazz: Class<T>?, vararg params: Any?): T? =
                if (clazz == ILandscapeLauncherNavService::class.java) LandscapeLauncherNavService() as T else null

            // Adds no flow tasks.
            override fun initFlowTask(context: android.content.Context, digraph: Digraph) {}
        })
    }
}
