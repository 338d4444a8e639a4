package com.veltetro.movingrtc.socket.dispatcher.base

import com.veltetro.movingrtc.interfaces.dispatcher.base.IBaseProducer
import kotlinx.coroutines.channels.Channel

/**
 * BaseModuleBaseProducer
 * Base module base producer
 */
class BaseModuleBaseProducer<T>(private val messageQueue: Channel<Any>):IBaseProducer<T>
