/*
 * Callback pair taking untyped nullable values; the type parameter T is used by neither method.
 */
package com.veltetro.movingrtc.interfaces.claim

interface IClaimLineUp<T> {

    fun onClaimStart(receive: Any?)

    fun onClaimFinish(receive: Any?)

}
