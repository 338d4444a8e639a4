/*
 * Callbacks from the RTC layer for connection, offer and candidate, close, pause, reconnecting and
 * failure, plus bitrate, resolution, RtcStateBean changes, tracks, and frame, audio and video
 * start and end. Offer, candidate and track arrive as untyped Any, while bitrate and resolution
 * are plain Ints.
 */
package com.veltetro.movingrtc.interfaces.glamorgan.rtc

import com.veltetro.movingrtc.bean.RtcStateBean

interface ObservableRtcToGlamorganListener {

    fun onRtcConnected()
    fun onRtcOffer(offer: Any)
    fun onRtcClosed()
    fun onRtcPaused()
    fun onRtcCandidate(candidate: Any)
    fun onRtcBitrate(bitrate: Int)
    fun onRtcResolution(resolution: Int)
    fun onRtcStateChanged(state: RtcStateBean)
    fun onRtcFrameStart()
    fun onRtcFrameEnd()
    fun onRtcTrack(track: Any)
    fun onRtcReconnecting()
    fun onRtcFailed()
    fun onRtcAudioStart()
    fun onRtcAudioEnd()
    fun onRtcVideoStart()
    fun onRtcVideoEnd()
}
