/*
 * Callbacks for a connection error of any type and for an incoming AuthTokenBean.
 */
package com.veltetro.movingrtc.interfaces.connection

import com.veltetro.movingrtc.bean.AuthTokenBean

interface IConnectionControl {

    fun onConnectionError(error: Any?)
    fun onAuthTokenReceived(token: AuthTokenBean)
}
