/*
 * Result of an SDP set call: success, or failure with a nullable error string.
 */
package com.veltetro.movingrtc.interfaces.glamorgan.rtc

interface RtcSdpStateListener {
    fun onSetFailure(error: String?)
    fun onSetSuccess()
}
