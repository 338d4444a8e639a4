/*
 * Success and failure callbacks, each carrying a non-null value plus an optional second object.
 */
package com.veltetro.movingrtc.interfaces.claim

interface ObservableClaimToEpicListener {
    fun onClaimSuccess(data: Any, msgBean: Any?)

    fun onClaimFailure(msgBean: Any, bean: Any?)
}
