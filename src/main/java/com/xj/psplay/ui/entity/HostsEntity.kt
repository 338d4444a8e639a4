package com.xj.psplay.ui.entity

import com.xj.psplay.common.RegisteredHost

/**
 * A home tile: a console as discovered (or as saved), with its registration when there is one.
 * The state is the name of [com.xj.psplay.lib.DiscoveryHost.State].
 */
data class HostsEntity(
    val state: String? = null,
    val hostRequestPort: Int = 0,
    var hostAddr: String? = null,
    val systemVersion: String? = null,
    val deviceDiscoveryProtocolVersion: String? = null,
    val hostName: String? = null,
    var hostType: String? = null,
    val hostId: String? = null,
    val runningAppTitleid: String? = null,
    val runningAppName: String? = null
) {
    var registeredHost: RegisteredHost? = null
    var isAddBtn: Boolean = false

    fun isPS5() = hostType == "PS5"

    fun isRegisteredHost() = registeredHost != null
}
