package com.xj.common.config

object Constants {
    /** Whether the public (www) service hosts are used instead of the test hosts; a setting. */
    @JvmStatic
    var wwwEnabled: Boolean = false

    @JvmStatic
    fun enableWWW(): Boolean = wwwEnabled
}
