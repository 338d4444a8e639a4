/*
 * Drains a shared message channel and passes each item to the owning dispatcher: MessageConsumer
 * items go to onConsumerReady, and anything else goes to onError. consume turns the channel into a
 * flow and collects it on Dispatchers.Default, so it suspends until the channel is closed and
 * drained. close ends that collection by closing the same channel that the producer side writes
 * to.
 */
package com.veltetro.movingrtc.socket.dispatcher.base

import com.veltetro.movingrtc.interfaces.dispatcher.IProducerMessage
import com.veltetro.movingrtc.interfaces.dispatcher.base.IBaseConsumer
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * BaseModuleBaseConsumer
 * Base module base consumer
 */
class BaseModuleBaseConsumer<T>(
    private val messageQueue: Channel<Any>,
    private val producer: IProducerMessage<*>?
):IBaseConsumer{

    private var open = true

    /** 收数 */
    override suspend fun consume(){
        messageQueue.run {
            // The emptiness check runs once, on entry. If nothing is buffered at that moment,
            // consume returns at once and later messages wait for another call.
            if (!isEmpty) {
                // consumeAsFlow takes over the channel, so the resulting flow can be collected
                // only once.
                consumeAsFlow()
                    .flowOn(Dispatchers.Default)
                    .collect { consumeData->
                        withContext(Dispatchers.Default) {
                            LogUtil.logError(
                                "BaseModuleBaseConsumer",
                                "------Flow---start----- " + "$consumeData" + "-"
                            )
                            when (consumeData) {
                                is MessageConsumer -> {
                                    producer?.onConsumerReady(consumeData)
                                }
                                else -> {
                                    producer?.onError(consumeData)
                                }
                            }
                            LogUtil.logError(
                                "BaseModuleBaseConsumer",
                                "------Flow----end---- " + "$consumeData" + "-"
                            )
                        }
                    }
            }
        }
    }


    fun close(){
        open = false
        // After close, the collect loop still delivers items already buffered, then finishes.
        messageQueue.close()
    }
}
