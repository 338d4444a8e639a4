package com.xj.common.service

import android.app.Activity

/** Launcher navigation offered to the feature modules. */
interface ILandscapeLauncherNavService {
    /** Pins a home-screen shortcut that opens the remote-play home on console [hostId]. */
    fun n(activity: Activity, hostId: String, hostName: String, hostType: String)
}
