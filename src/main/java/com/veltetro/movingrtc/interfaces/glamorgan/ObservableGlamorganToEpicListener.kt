/*
 * Success and error callbacks, each pairing a non-null value with an optional bean.
 */
package com.veltetro.movingrtc.interfaces.glamorgan

interface ObservableGlamorganToEpicListener {

    fun onGlamorganSuccess(data: Any, msgBean: Any?)
    fun onGlamorganError(error: Any, bean: Any?)
}
