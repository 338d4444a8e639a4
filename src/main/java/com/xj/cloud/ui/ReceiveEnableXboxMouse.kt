package com.xj.cloud.ui

import androidx.lifecycle.LifecycleOwner
import com.drake.channel.receiveEvent
import com.xj.cloud.bean.EnableXboxMouse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs [block] for each EnableXboxMouse sent while this owner lives (untagged ones when no tags are given,
 * else those with one of [tags]).
 */
fun LifecycleOwner.receiveEnableXboxMouse(
    vararg tags: String,
    block: suspend CoroutineScope.(EnableXboxMouse) -> Unit
): Job = receiveEvent<EnableXboxMouse>(*tags, block = block)
