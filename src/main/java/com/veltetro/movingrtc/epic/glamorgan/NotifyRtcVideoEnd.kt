/*
 * Tells the control's listener, if one is set, that RTC video has ended.
 */
package com.veltetro.movingrtc.epic.glamorgan

internal fun GlamorganRtcControl<*>.notifyRtcVideoEnd() {
    rtcListener?.onRtcVideoEnd()
}

internal val GlamorganRtcControl<*>.rtcListener get() = listener
