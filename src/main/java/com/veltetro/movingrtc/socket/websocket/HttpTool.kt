/*
 * Builds an SSLSocketFactory whose certificate checks are handed to the platform's default X509
 * trust manager. createSocketFactory initialises an SSLContext with no key managers, a single
 * trust manager and a fresh SecureRandom. Both candidate trust managers forward every check to
 * platformTrustManager, which is created lazily on first use.
 */
package com.veltetro.movingrtc.socket.websocket

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object HttpTool {
    /**
     * 获取SocketFactory
     */
    @JvmStatic
    fun createSocketFactory(): SSLSocketFactory {
        val factory: SSLSocketFactory
        try {
            val sslContext: SSLContext = SSLContext.getInstance("SSL")
            val trustManagers = arrayOf(x509TrustManagerForApi24 ?: defaultTrustManager)
            sslContext.init(null, trustManagers, SecureRandom())
            factory = sslContext.socketFactory
        } catch (e: Exception) {
            // Any failure, such as an unknown protocol name or an initialisation error, is
            // rethrown unchecked, so callers need no try block.
            throw RuntimeException(e)
        }
        return factory
    }

    /**
     * 系统默认的证书校验
     */
    internal val platformTrustManager: X509TrustManager by lazy {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default trusted CA set.
        trustManagerFactory.init(null as KeyStore?)
        // first throws NoSuchElementException if the factory returns no X509TrustManager.
        trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /**
     * 使用系统默认证书校验
     */
    private val defaultTrustManager: X509TrustManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            platformTrustManager.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            platformTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return platformTrustManager.acceptedIssuers
        }
    }

    /**
     * Api24 使用的证书校验
     */
    private val x509TrustManagerForApi24 by lazy { X509TrustManagerForApi24() }
}
