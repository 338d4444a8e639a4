/*
 * Maps the active network to a NetState value and pushes it to registered NetEventHandle
 * listeners. This happens when the broadcast arrives, or when notifyNetState is called directly.
 * getNetState reads ConnectivityManager's active network info and, for mobile links, sorts the
 * radio subtype into 2G through 5G. The listener list is a plain list owned by the receiver, and
 * registration and delivery share it without synchronization.
 */
package com.veltetro.movingrtc.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.veltetro.movingrtc.utils.LogUtil

class NetworkChangedReceiver : BroadcastReceiver() {
    @JvmField
    val tag = NetworkChangedReceiver::class.java.name

    /**
     * Duplicates are allowed: adding the same handler twice makes it fire twice per event, and
     * removeEventHandle drops only one copy. Adding or removing a handler from inside
     * onNetStateChanged during a dispatch loop makes the for-each iteration throw
     * ConcurrentModificationException.
     */
    @JvmField
    var netEventHandles: MutableList<NetEventHandle> = ArrayList()

    /**
     * 获取现在的网络类型
     */
    fun getNetState(context: Context): NetState {
        // Starts at NET_NO, so a missing network, a disconnected one, or an exception thrown
        // before any assignment all report NET_NO.
        var netType = NetState.NET_NO
        var ni: NetworkInfo? = null
        try {
            val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            ni = cm.activeNetworkInfo
            if (ni == null || !ni.isConnectedOrConnecting) {
                return netType
            }
            LogUtil.logError(tag, "ni.type " + ni.type)
            when (ni.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    netType = NetState.NET_WIFI
                }
                ConnectivityManager.TYPE_ETHERNET -> {
                    netType = NetState.NET_ETHERNET
                }
                ConnectivityManager.TYPE_MOBILE -> {
                    // For example, a mobile network whose subtype is NETWORK_TYPE_LTE yields
                    // NET_4G, while a subtype not listed in these branches yields NET_UNKNOWN.
                    when (ni.subtype) {
                        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GPRS ->  // 2G
                            netType = NetState.NET_2G
                        TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS -> netType =
                            NetState.NET_3G // 3G
                        TelephonyManager.NETWORK_TYPE_LTE ->  // 4G
                            netType = NetState.NET_4G
                        TelephonyManager.NETWORK_TYPE_NR -> netType = NetState.NET_5G
                        else -> netType = NetState.NET_UNKNOWN
                    }
                }
                else -> netType = NetState.NET_UNKNOWN
            }
        } catch (ignored: java.lang.Exception) {

        }

        return netType
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // This value is only logged; each handler below gets its own getNetState call, so the
        // state is queried again for every handler.
        val netType = getNetState(context)
        val ehList = netEventHandles.size
        LogUtil.logError(tag, " 网络监听来数据了 自己本地查询一下 $netType  ehList:$ehList")
        for (netEventHandle in netEventHandles) {
            netEventHandle.onNetStateChanged(getNetState(context))
        }
    }

    fun addEventHandle(netEventHandle: NetEventHandle) {
        netEventHandles.add(netEventHandle)
    }

    fun removeEventHandle(netEventHandle: NetEventHandle) {
        netEventHandles.remove(netEventHandle)
    }

    /**
     * 网络状态主动调用
     */
    fun notifyNetState(mContext: Context) {
        // Delivers the current state to every handler without waiting for a broadcast, querying
        // the network once per handler.
        for (netEventHandle in netEventHandles) {
            netEventHandle.onNetStateChanged(getNetState(mContext))
        }
    }

    interface NetEventHandle {
        /**
         * 网络改变回调
         *
         * @param state 枚举：网络类型
         */
        fun onNetStateChanged(state: NetState?)
    }

    /**
     * 网络类型的枚举
     */
    enum class NetState {
        /**
         * 无网络
         */
        NET_NO,

        /**
         * 2G网络
         */
        NET_2G,

        /**
         * 3G网络
         */
        NET_3G,

        /**
         * 4G网络
         */
        NET_4G,

        /**
         * 5G网络
         */
        NET_5G,

        /**
         * WIFI
         */
        NET_WIFI,

        /**
         * 以太网
         */
        NET_ETHERNET,

        /**
         * 未知
         */
        NET_UNKNOWN
    }
}
