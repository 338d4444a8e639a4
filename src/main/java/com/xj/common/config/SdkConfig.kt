package com.xj.common.config

/**
 * Ids of the outside sign-in SDKs; settings that the app sets at start.
 */
object SdkConfig {
    object Firebase {
        var serverClientId: String = "local-server-client-id"

        fun serverClientId(): String = serverClientId
    }

    object Wechat {
        var appId: String = "wx-local-app"
        var appSecret: String = "local-app-secret"

        /** Address of the chat app's open-platform API (token, ticket, code exchange); a setting. */
        var apiHost: String = "http://127.0.0.1:18091"
    }
}
