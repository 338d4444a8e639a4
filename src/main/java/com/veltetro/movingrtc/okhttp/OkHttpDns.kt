/*
 * Resolves host names for OkHttp by asking the system resolver first. Only when that throws
 * UnknownHostException does it query a DnsManager built from three fixed resolver addresses. The
 * manager is created in init; if that fails, dnsManager stays null and lookup uses the system
 * resolver alone. Addresses returned by the manager are expanded with InetAddress.getAllByName
 * before being handed back.
 */
package com.veltetro.movingrtc.okhttp

import com.veltetro.movingrtc.utils.LogUtil
import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.IResolver
import com.qiniu.android.dns.NetworkInfo
import com.qiniu.android.dns.local.Resolver
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class OkHttpDns : Dns {

    @JvmField
    var tag: String = OkHttpDns::class.java.name

    @JvmField
    var dnsManager: DnsManager? = null

    companion object {
        val instance: OkHttpDns by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OkHttpDns() }
    }

    init {
        try {
            dnsManager = DnsManager(
                NetworkInfo.normal,
                arrayOf<IResolver>(
                    Resolver(InetAddress.getByName("114.114.114.114")),
                    Resolver(InetAddress.getByName("223.5.5.5")),
                    Resolver(InetAddress.getByName("223.6.6.6")),
                )
            )
        } catch (e: UnknownHostException) {
            LogUtil.logError(tag, "init e $e")

            e.printStackTrace()
        }

    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        if (dnsManager == null) {
            LogUtil.logError(tag, "dnsManager == null ")
            return Dns.SYSTEM.lookup(hostname)
        }
        try {
            return Dns.SYSTEM.lookup(hostname)
        } catch (e: UnknownHostException) {
            // system lookup failed, fall back to the configured resolvers
            try {
                LogUtil.logError(tag, "dnsManager == null ")
                val ips = dnsManager!!.query(hostname)
                // A null or empty answer retries the system resolver; if that throws too, the
                // catch below rethrows the first system failure.
                return when {
                    ips == null || ips.isEmpty() -> Dns.SYSTEM.lookup(hostname)
                    else -> {
                        val inetAddrs = arrayListOf<InetAddress>()
                        for (ip in ips) {
                            // Each answer string may expand to several addresses, and all of them
                            // are added in answer order.
                            inetAddrs.addAll(InetAddress.getAllByName(ip).toList())
                        }
                        inetAddrs
                    }
                }
            } catch (e1: IOException) {
                e1.printStackTrace()
                // Any failure on the fallback path surfaces as the original exception from the
                // first system lookup, not as the resolver's IOException.
                throw e
            }
        }
    }
}
