/*
 * Reports whether the app's own package holds a permission by asking the package manager; a null
 * permission throws NullPointerException.
 */
package com.veltetro.movingrtc.utils

import android.content.Context
import android.content.pm.PackageManager

object PermissionUtil {

    fun hasPermission(context: Context, permission: String?) : Boolean {
        val pkm = context.packageManager
        if (pkm.checkPermission(permission!!, context.packageName).equals(PackageManager.PERMISSION_GRANTED)) {
            return true
        }
        return false
    }
}
