/*
 * Delivers service text messages and signals when the service closes.
 */
package com.veltetro.movingrtc.interfaces.glamorgan.service

interface ObservableServiceToGlamorganListener {

    fun onServiceMessage(message: String)
    fun onServiceClosed()
}
