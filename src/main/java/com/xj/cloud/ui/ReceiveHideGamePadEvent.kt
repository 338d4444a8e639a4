package com.xj.cloud.ui

import androidx.lifecycle.LifecycleOwner
import com.drake.channel.receiveEvent
import com.xj.cloud.bean.HideGamePadEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs [block] for each HideGamePadEvent sent while this owner lives (untagged ones when no tags are given,
 * else those with one of [tags]).
 */
fun LifecycleOwner.receiveHideGamePadEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(HideGamePadEvent) -> Unit
): Job = receiveEvent<HideGamePadEvent>(*tags, block = block)
