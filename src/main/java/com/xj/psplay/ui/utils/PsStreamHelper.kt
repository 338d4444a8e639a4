/*
 * Starts streaming for a discovered console host and remembers, per user, the last host streamed.
 * hostTriggered sends an unpaired host to the registration screen, wakes a standby host and waits,
 * then hands a ConnectInfo to StreamActivity; connectCurrentHost runs it in a coroutine. The last
 * host is kept as JSON in shared preferences, written on the UI thread, and cleared when that host
 * is deleted.
 */
package com.xj.psplay.ui.utils

import android.content.Context
import android.content.Intent
import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ViewUtils
import com.drake.channel.sendEvent
import com.drake.net.utils.runMain
import com.xj.common.event.HomePCOrPsDeviceChangeEvent
import com.xj.common.user.UserManager
import com.xj.common.utils.a
import com.xj.common.utils.LogA
import com.xj.psplay.common.Preferences
import com.xj.psplay.common.RegisteredHost
import com.xj.psplay.discovery.DiscoveryManager
import com.xj.psplay.lib.ConnectInfo
import com.xj.psplay.stream.StreamActivity
import com.xj.psplay.ui.entity.HostsEntity
import com.xj.psplay.ui.register.RegisterNicknamePSNActivity

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PsStreamHelper {
    private const val NAME = "ps_stream_values_helper"
    /**
     * Built once when the object is first touched, so it embeds the uid current at that moment.
     */
    private val KEY = "ps_stream_last_pair_${UserManager.uid}"

    /**
     * Created on first use; connectCurrentHost launches into it.
     */
    private val scope by lazy { a() }

    private val sp by lazy {
        SPUtils.getInstance(
            NAME
        )
    }

    suspend fun hostTriggered(
        context: Context,
        discoveryManager: DiscoveryManager,
        host: HostsEntity,
        onLoadingStatus: (Boolean) -> Unit
    ) {
        val registeredHost = host.registeredHost
        // An unpaired host goes to registration with itself passed as JSON, and no connection is
        // attempted.
        if (registeredHost == null) {
            // Not yet paired
            val intent = Intent(context, RegisterNicknamePSNActivity::class.java)
            intent.putExtra("hostsEntity", GsonUtils.toJson(host))
            ActivityUtils.startActivity(intent)
            return
        }
        // 待机状态先显示loading并唤醒主机，等待后再连接
        if (host.state == "STANDBY") {
            runMain {
                onLoadingStatus.invoke(true)
            }
            wakeupHost(discoveryManager, host)
            // A fixed five-second wait; the connection follows whether or not the host has woken.
            delay(5000)
            runMain {
                onLoadingStatus.invoke(false)
            }
        }
        connect(host, registeredHost, context)
    }


    /**
     * 连接主机
     */
    private fun connect(host: HostsEntity, registeredHost: RegisteredHost, context: Context) {
        Log.d("czw", "connect()")

        // A null host address is replaced by an empty string.
        val connectInfo = ConnectInfo(
            host.isPS5(), host.hostAddr ?: "",
            registeredHost.rpRegistKey,
            registeredHost.rpKey,
            Preferences(context).videoProfile,
        )
        val intent = Intent(context, StreamActivity::class.java)
        intent.putExtra("connect_info", connectInfo)
        context.startActivity(intent)


    }

    /**
     * 唤醒主机
     */
    private fun wakeupHost(manager: DiscoveryManager, host: HostsEntity) {
        val rh = host.registeredHost
        if (rh == null) return
        // Without pairing keys no wakeup is sent; the PS5 flag here comes from the registered
        // target rather than the host.
        manager.sendWakeup(host.hostAddr ?: "", rh.rpRegistKey, rh.target.isPS5())
    }

    /**
     * 连接当前主机
     */
    fun connectCurrentHost(
        discoveryManager: DiscoveryManager,
        host: HostsEntity,
        onLoadingStatus: (Boolean) -> Unit,
    ) {
        scope.launch {
            // Connects from the current top activity; the non-null assertion throws inside the
            // coroutine if there is none.
            hostTriggered(
                ActivityUtils.getTopActivity()!!,
                discoveryManager,
                host,
                onLoadingStatus
            )
        }
    }

    /**
     * 当删除对应设备，且如果删除的设备是有最近上过的PS串流的设备，将最近上过的串流设备设置为空
     */
    fun deleteIfLastLaunch(delete : HostsEntity?){
        if(delete == null) return
        val last = getLastLaunchPsStreamMachine()
        if(last == null) return
        // Matches by equality of the registered host; clearing writes an empty string, which the
        // reader treats as no host.
        if(delete.registeredHost == last.registeredHost){
            ViewUtils.runOnUiThread {
                sp.put(KEY, "")
            }
        }
    }

    fun getLastLaunchPsStreamMachine(): HostsEntity? {
        val lastJsonStr = sp.getString(KEY, "")
        LogA.b("getLastLaunchPsStreamMachine -> $lastJsonStr")
        // An empty value means nothing is stored; malformed JSON is logged and also yields null.
        if (lastJsonStr.isEmpty()) return null
        return runCatching {
            GsonUtils.fromJson(lastJsonStr, HostsEntity::class.java)
        }.onFailure {
            LogA.d("getLastLaunchPsStreamMachine failure = $it")
        }.onSuccess {
            LogA.b("getLastLaunchPsStreamMachine success = $it")
        }.getOrNull()
    }


    fun updateLastLaunchPsStreamMachine(
        machine: HostsEntity?
    ) {
        LogA.b("updateLastLaunchPsStreamMachine : $machine")
        if (machine == null) return
        // The write and the change event both run on the UI thread.
        ViewUtils.runOnUiThread {
            sp.put(KEY, GsonUtils.toJson(machine))
            // 通知
            sendEvent(HomePCOrPsDeviceChangeEvent(false))
        }
    }

}
