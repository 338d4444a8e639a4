package com.xj.cloud.ui

import androidx.lifecycle.LifecycleOwner
import com.drake.channel.receiveEvent
import com.xj.cloud.bean.ExitActivityEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs [block] for each ExitActivityEvent sent while this owner lives (untagged ones when no tags are given,
 * else those with one of [tags]).
 */
fun LifecycleOwner.receiveExitActivityEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(ExitActivityEvent) -> Unit
): Job = receiveEvent<ExitActivityEvent>(*tags, block = block)
