/*
 * Implements X509TrustManager by forwarding client checks, server checks and the accepted-issuer
 * list unchanged to HttpTool.platformTrustManager, so trust decisions match the system defaults.
 */
package com.veltetro.movingrtc.socket.websocket

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

internal class X509TrustManagerForApi24 : X509TrustManager {
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        HttpTool.platformTrustManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        // 交给系统默认校验, 不可信时抛出异常
        HttpTool.platformTrustManager.checkServerTrusted(chain, authType)
    }

    /**
     * The issuer list is read from the shared platform manager on each call.
     */
    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return HttpTool.platformTrustManager.acceptedIssuers
    }

}
