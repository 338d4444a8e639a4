/*
 * Consumer contract whose only call, consume, is a suspend function and so must run inside a
 * coroutine.
 */
package com.veltetro.movingrtc.interfaces.dispatcher.base

interface IBaseConsumer  {

    suspend fun consume()
}
