/*
 * A plain value per console answer, built by DiscoveryManager.parseResponse. Equality compares
 * every field, so a changed state or running app makes a different value.
 */
package com.xj.psplay.lib

/**
 * One console as it answered the last discovery search.
 */
data class DiscoveryHost(
    val state: State,
    val hostRequestPort: Int,
    val hostAddr: String?,
    val systemVersion: String?,
    val deviceDiscoveryProtocolVersion: String?,
    val hostName: String?,
    val hostType: String?,
    val hostId: String?,
    val runningAppTitleid: String?,
    val runningAppName: String?
) {
    enum class State { UNKNOWN, READY, STANDBY }

    val isPS5 get() = hostType.equals("PS5", ignoreCase = true)
}
