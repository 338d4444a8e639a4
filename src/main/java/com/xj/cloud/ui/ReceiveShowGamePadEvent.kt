package com.xj.cloud.ui

import androidx.lifecycle.LifecycleOwner
import com.drake.channel.receiveEvent
import com.xj.cloud.bean.ShowGamePadEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs [block] for each ShowGamePadEvent sent while this owner lives (untagged ones when no tags are given,
 * else those with one of [tags]).
 */
fun LifecycleOwner.receiveShowGamePadEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(ShowGamePadEvent) -> Unit
): Job = receiveEvent<ShowGamePadEvent>(*tags, block = block)
