/*
 * Runs one renegotiation round: it marks the control as negotiating, sets the local description,
 * suspends on the signaling channel, and then gives the local description to the listener.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import com.veltetro.movingrtc.utils.LogUtil

class RenegotiationTask(private val control: TYRtcControl) {
    suspend fun run() {
        LogUtil.logError(control.TAG, " pcFactory epic renegotiation needed")
        try {
            control.negotiating = true
            val sdpObserver = control.createSdpObserver()
            control.peerConnection?.setLocalDescription(sdpObserver)
            control.signalingChannel?.receiveCatching()
            control.peerConnection?.localDescription
            control.rtcControlListener?.apply {
                if (control.peerConnection?.localDescription != null) {
                    this.setRemoteAnswer(control.peerConnection?.localDescription!!)
                }
            }
            control.sdpChannel?.close()
        } finally {
            // Cleared in finally so the flag drops even when a step throws or the coroutine is
            // cancelled.
            control.negotiating = false
        }
    }
}
