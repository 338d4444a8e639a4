/*
 * Hands over a MessageConsumer once it is ready, or reports an untyped error; T is unused.
 */
package com.veltetro.movingrtc.interfaces.dispatcher

import com.veltetro.movingrtc.socket.data.MessageConsumer

interface IProducerMessage<T> {

    fun onConsumerReady(consumer: MessageConsumer)
    fun onError(ex: Any?)
}
