package com.xj.cloud.ui

import com.xj.cloud.bean.EnableXboxMouse
import kotlinx.coroutines.CoroutineScope

suspend inline fun CoroutineScope.receiveEnableXboxMouse(
    vararg tags: String,
    crossinline block: suspend CoroutineScope.(EnableXboxMouse) -> Unit
) {
    // Every EnableXboxMouse passes when no tags are given; otherwise only those whose event.b() is
    // listed.
    for (event in com.drake.channel.a().j()) {
        val data = event.a()
        if (data is EnableXboxMouse) {
            if (tags.isEmpty() || event.b() in tags) {
                block(data)
            }
        }
    }
}
