/*
 * Routes an incoming parsed message to one of two response strategies through a shared
 * SortingContext.
 */
package com.veltetro.movingrtc.socket.action

import com.veltetro.movingrtc.socket.data.MessageConsumer
import java.util.concurrent.ConcurrentHashMap

class MessageParser<T> {
    @JvmField
    val pendingMessages = ConcurrentHashMap<Any, Any>()

    @JvmField
    val tag: String = MessageParser::class.java.name
    lateinit var sortingContext: SortingContext<T>
    lateinit var successStrategy: SuccessStrategy<T>
    lateinit var errorStrategy: ErrorStrategy<T>

    init {
        sortingContext = SortingContext()
        successStrategy = SuccessStrategy()
        errorStrategy = ErrorStrategy()
    }


    /**
     * MessageConsumer instances go to SuccessStrategy, and anything else, null included, goes to
     * ErrorStrategy. ErrorStrategy casts its input to ErrorResponse, so any other type throws
     * there. The result is whatever the chosen strategy returns.
     */
    fun dispatch(`object`: Any?): Any? {
        if (`object` is MessageConsumer) {
            sortingContext.setStrategy(successStrategy)
            return sortingContext.process(`object`)
        } else {
            sortingContext.setStrategy(errorStrategy)
            return sortingContext.process(`object`)
        }
    }
}
