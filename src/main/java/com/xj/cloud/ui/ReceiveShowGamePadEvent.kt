package com.xj.cloud.ui

import com.drake.channel.ChannelKt
import com.xj.cloud.bean.ShowGamePadEvent
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveShowGamePadEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(ShowGamePadEvent) -> Unit
) {
    for (channelEvent in ChannelKt.a().j()) {
        val data = channelEvent.a()
        // Non-ShowGamePadEvent data is ignored; empty tags accept every event, otherwise b() must
        // be among tags.
        if (data is ShowGamePadEvent && (tags.isEmpty() || tags.contains(channelEvent.b()))) {
            block(data)
        }
    }
}
