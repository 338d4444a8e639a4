package com.xj.cloud.ui

import com.xj.winemu.UpdateKeyControlsUi
import kotlinx.coroutines.CoroutineScope

/**
 * Handles matching events one at a time for as long as the channel keeps yielding them.
 */
suspend inline fun CoroutineScope.receiveUpdateKeyControlsUi(
    vararg tags: String,
    crossinline block: suspend CoroutineScope.(UpdateKeyControlsUi) -> Unit
) {
    for (event in com.drake.channel.a().j()) {
        val data = event.a()
        if (data is UpdateKeyControlsUi) {
            // An empty tags list accepts every UpdateKeyControlsUi; otherwise event.b() must equal
            // one of the tags.
            if (tags.isEmpty() || event.b() in tags) {
                block(data)
            }
        }
    }
}
