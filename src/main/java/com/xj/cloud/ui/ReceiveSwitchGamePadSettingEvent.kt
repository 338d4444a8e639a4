package com.xj.cloud.ui

import androidx.lifecycle.LifecycleOwner
import com.drake.channel.receiveEvent
import com.xj.cloud.bean.SwitchGamePadSettingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs [block] for each SwitchGamePadSettingEvent sent while this owner lives (untagged ones when no tags are given,
 * else those with one of [tags]).
 */
fun LifecycleOwner.receiveSwitchGamePadSettingEvent(
    vararg tags: String,
    block: suspend CoroutineScope.(SwitchGamePadSettingEvent) -> Unit
): Job = receiveEvent<SwitchGamePadSettingEvent>(*tags, block = block)
