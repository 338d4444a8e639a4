package com.xj.cloud.ui

import com.drake.channel.ChannelKt
import com.xj.cloud.bean.HideGamePadEvent
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveHideGamePadEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(HideGamePadEvent) -> Unit
) {
    for (channelEvent in ChannelKt.a().j()) {
        val data = channelEvent.a()
        // Other event types are skipped; with no tags any event passes, otherwise b() must match
        // one.
        if (data is HideGamePadEvent && (tags.isEmpty() || tags.contains(channelEvent.b()))) {
            block(data)
        }
    }
}
