/*
 * Stand-in for Drake Channel (com.github.liangjingkanji:Channel, not served): an in-process event
 * bus on coroutines. sendEvent posts an event (with an optional tag); receiveEvent<T> runs its
 * block for each later event of type T (and, when tags are given, with one of those tags) until
 * the owner's lifecycle reaches the given event.
 */
package com.drake.channel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** An event on the bus and its tag. */
class ChannelEvent<T>(val event: T, val tag: String?)

@PublishedApi
internal val _channel = MutableSharedFlow<ChannelEvent<Any>>(extraBufferCapacity = 256)

/** Posts [event] to every receiver of its type. */
fun sendEvent(event: Any, tag: String? = null): Job =
    ChannelScope().launch { _channel.emit(ChannelEvent(event, tag)) }

/**
 * Runs [block] on the main thread for each event of type [T] sent from now on: untagged events
 * when no [tags] are given, else events with one of [tags]; stops at [lifeEvent].
 */
inline fun <reified T> LifecycleOwner.receiveEvent(
    vararg tags: String? = emptyArray(),
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    noinline block: suspend CoroutineScope.(event: T) -> Unit
): Job {
    return ChannelScope(this, lifeEvent).launch {
        val scope = this
        _channel.collect { bus ->
            val event = bus.event
            if (event is T && (tags.isEmpty() && bus.tag == null || tags.contains(bus.tag))) {
                scope.block(event)
            }
        }
    }
}
