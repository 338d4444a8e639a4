/*
 * Holds a websocket base URL and chooses between two wss hosts by the Constants.enableWWW() flag.
 */
package com.xj.cloud.config

import com.xj.common.config.Constants

object CloudGameApi {

    var baseUrl = "wss://cloud.dev.veltetro.com/"

    /**
     * Returns a host without writing it to baseUrl.
     */
    fun resolveBaseUrl(): String {
        return if (Constants.enableWWW()) {
            "wss://sessions-saas.veltetro.cn/"
        } else {
            "wss://cloud.dev.veltetro.com/"
        }
    }
}
