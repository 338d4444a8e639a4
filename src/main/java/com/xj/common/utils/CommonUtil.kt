package com.xj.common.utils

object CommonUtil {
    /**
     * True for a dotted IPv4 address: four decimal parts 0-255, no leading zeros.
     */
    @JvmStatic
    fun isValidIp(ip: String?): Boolean {
        val parts = ip?.trim()?.split(".") ?: return false
        if (parts.size != 4) return false
        return parts.all { p ->
            p.isNotEmpty() && p.length <= 3 && p.all { it.isDigit() } &&
                (p.length == 1 || p[0] != '0') && p.toInt() <= 255
        }
    }
}
