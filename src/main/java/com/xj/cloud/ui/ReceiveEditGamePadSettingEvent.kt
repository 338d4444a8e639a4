package com.xj.cloud.ui

import com.drake.channel.ChannelKt
import com.xj.cloud.bean.EditGamePadSettingEvent
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveEditGamePadSettingEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(EditGamePadSettingEvent) -> Unit
) {
    for (channelEvent in ChannelKt.a().j()) {
        val data = channelEvent.a()
        // Other event types are dropped; with empty tags all pass, otherwise b() must be one of
        // tags.
        if (data is EditGamePadSettingEvent && (tags.isEmpty() || tags.contains(channelEvent.b()))) {
            block(data)
        }
    }
}
