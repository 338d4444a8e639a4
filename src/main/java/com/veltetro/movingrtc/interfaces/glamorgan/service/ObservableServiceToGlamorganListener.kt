package com.veltetro.movingrtc.interfaces.glamorgan.service

/**
 * Service messages arrive as raw text, and closing carries no reason.
 */
interface ObservableServiceToGlamorganListener<T> {

    fun onServiceMessage(message: String)
    fun onServiceClosed()
}
