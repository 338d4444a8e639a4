package com.xj.cloud.ui

import androidx.lifecycle.LifecycleOwner
import com.drake.channel.receiveEvent
import com.xj.winemu.UpdateKeyControlsUi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs [block] for each UpdateKeyControlsUi sent while this owner lives (untagged ones when no tags are given,
 * else those with one of [tags]).
 */
fun LifecycleOwner.receiveUpdateKeyControlsUi(
    vararg tags: String,
    block: suspend CoroutineScope.(UpdateKeyControlsUi) -> Unit
): Job = receiveEvent<UpdateKeyControlsUi>(*tags, block = block)
