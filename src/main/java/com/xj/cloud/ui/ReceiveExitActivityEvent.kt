package com.xj.cloud.ui

import com.drake.channel.ChannelKt
import com.xj.cloud.bean.ExitActivityEvent
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveExitActivityEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(ExitActivityEvent) -> Unit
) {
    for (channelEvent in ChannelKt.a().j()) {
        val data = channelEvent.a()
        // Only ExitActivityEvent reaches block; no tags means all pass, else b() must equal one of
        // tags.
        if (data is ExitActivityEvent && (tags.isEmpty() || tags.contains(channelEvent.b()))) {
            block(data)
        }
    }
}
