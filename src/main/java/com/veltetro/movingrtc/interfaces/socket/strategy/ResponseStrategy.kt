/*
 * One method that maps an untyped response to an untyped result; T is unused.
 */
package com.veltetro.movingrtc.interfaces.socket.strategy

interface ResponseStrategy<T> {
    fun applyStrategy(response: Any?):Any?
}
