package com.xj.cloud.ui

import androidx.lifecycle.LifecycleOwner
import com.drake.channel.receiveEvent
import com.xj.cloud.bean.EditGamePadSettingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs [block] for each EditGamePadSettingEvent sent while this owner lives (untagged ones when no tags are given,
 * else those with one of [tags]).
 */
fun LifecycleOwner.receiveEditGamePadSettingEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(EditGamePadSettingEvent) -> Unit
): Job = receiveEvent<EditGamePadSettingEvent>(*tags, block = block)
