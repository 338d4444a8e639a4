/*
 * Forwards an offer SDP and its type to the given control's glNegotiate.
 */
package com.veltetro.movingrtc.epic.glamorgan

import com.veltetro.movingrtc.epic.glamorgan.rtc.TYRtcControl

internal suspend fun negotiateOffer(control: TYRtcControl, offerSdp: String, type: String) {
    control.glNegotiate(offerSdp, type)
}
