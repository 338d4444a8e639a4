/*
 * Holds one replaceable ResponseStrategy and applies it on demand; process returns null while no
 * strategy is set.
 */
package com.veltetro.movingrtc.socket.action

import com.veltetro.movingrtc.interfaces.socket.strategy.ResponseStrategy

/**
 * 策略模式
 */
class SortingContext<T> {
    @JvmField
    var strategy: ResponseStrategy<T>? = null

    fun setStrategy(strategy: ResponseStrategy<T>?) {
        this.strategy = strategy
    }

    fun process(`object`: Any?): Any? {
        return if (strategy == null) null else strategy!!.applyStrategy(`object`)
    }
}
