package com.xj.cloud.ui

import com.drake.channel.ChannelKt
import com.xj.cloud.bean.SwitchGamePadSettingEvent
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveSwitchGamePadSettingEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(SwitchGamePadSettingEvent) -> Unit
) {
    for (channelEvent in ChannelKt.a().j()) {
        val data = channelEvent.a()
        // Other types are skipped; empty tags match everything, otherwise b() must be listed;
        // block runs before the next event.
        if (data is SwitchGamePadSettingEvent && (tags.isEmpty() || tags.contains(channelEvent.b()))) {
            block(data)
        }
    }
}
