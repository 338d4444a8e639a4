/*
 * Dispatches messages of any type to one attached listener. Messages arrive either directly
 * through relay or through a 50-slot channel drained by a BaseModuleBaseConsumer that reports back
 * to this object. attachProducer stores the listener and starts consumption in its own scope.
 * detach closes the channel and drops the listener, after which forwarded calls do nothing because
 * every forward is null-safe.
 */
package com.veltetro.movingrtc.socket.dispatcher.base

import com.veltetro.movingrtc.interfaces.dispatcher.IProducerMessage
import com.veltetro.movingrtc.interfaces.dispatcher.base.IBaseConsumer
import com.veltetro.movingrtc.interfaces.dispatcher.base.IBaseProducer
import com.veltetro.movingrtc.socket.data.MessageConsumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * BaseModuleCaller
 * 通过Producer，Consumer，对T类型的消息进行基本收发的  事件调度器
 */
class BaseModuleCaller<T>:IProducerMessage<T> {
    private var producer: IProducerMessage<*>? = null
    private val messageChannel = Channel<Any>(50)
    private val lock = Any()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    private val baseProducer :IBaseProducer<T> = BaseModuleBaseProducer(messageChannel)
    /**
     * Passing this makes the consumer call back into onConsumerReady and onError here, which
     * forward to whichever listener is attached at that moment.
     */
    private val baseConsumer:IBaseConsumer  = BaseModuleBaseConsumer<T>(messageChannel, this)

    override fun onConsumerReady(data: MessageConsumer) {
        producer?.onConsumerReady(data)
    }

    /** 持有监听者引用，并启动消费 */
    fun attachProducer(p: IProducerMessage<*>?) {
        producer = p
        // Each call launches a new consume coroutine on the same channel.
        scope.launch(Dispatchers.Default) {
            baseConsumer.consume()
        }
    }

    /** detach method */
    fun detach() {
        messageChannel.close()
        if (baseConsumer is BaseModuleBaseConsumer<*>) {
            baseConsumer.close()
        }
        producer = null
    }

    /** 推送消息 网络模块发送消息到本地*/
    fun relay(other: Any?) {
        // relay bypasses the channel and dispatches on the caller's thread.
        when (other) {
            is MessageConsumer -> {
                producer?.onConsumerReady(other)
            }
            else -> {
                producer?.onError(other)
            }
        }
    }
    override fun onError(result: Any?) {
        // Error forwarding is serialised on lock, so concurrent errors reach the listener one at a
        // time.
        synchronized(lock) {
            producer?.onError(result)
        }
    }

}
