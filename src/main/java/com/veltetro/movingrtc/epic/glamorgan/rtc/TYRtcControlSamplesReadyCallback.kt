/*
 * Receives recorded microphone samples from the audio device module and discards them.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import org.webrtc.audio.JavaAudioDeviceModule

class TYRtcControlSamplesReadyCallback : JavaAudioDeviceModule.SamplesReadyCallback {
    override fun onWebRtcAudioRecordSamplesReady(samples: JavaAudioDeviceModule.AudioSamples) {
    }
}
