/*
 * Control calls for an RTC session: start, pause and stop, SDP handling and candidate sending,
 * bitrate and state updates. setLocalOffer takes an untyped value, while the remote offer and
 * answer must be SessionDescription objects.
 */
package com.veltetro.movingrtc.interfaces.glamorgan.rtc

import com.veltetro.movingrtc.bean.RtcStateBean

import org.webrtc.SessionDescription

interface IRtcControl {

    fun startRtc()
    fun setLocalOffer(sdp: Any?)
    fun setRemoteOffer(sdp: SessionDescription)
    fun stopRtc()
    fun pauseRtc()
    fun sendCandidate(candidate: Any?)
    fun setBitrate(kbps:Int)
    fun updateRtcState(state: RtcStateBean)
    fun setRemoteAnswer(remoteSessionDescription: SessionDescription)
}
