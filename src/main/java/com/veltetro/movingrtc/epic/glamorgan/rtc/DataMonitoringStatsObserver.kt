/*
 * Takes WebRTC stats reports, converts them to JSON on the given coroutine scope, and parses that
 * JSON into state. It then passes the state to the control's listener and stores it together with
 * the session identifiers.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import com.veltetro.movingrtc.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.webrtc.StatsObserver
import org.webrtc.StatsReport

class DataMonitoringStatsObserver(private val scope: CoroutineScope, private val control: TYRtcControl, private val data: RtcDataStorageData) : StatsObserver {
    override fun onComplete(reports: Array<out StatsReport>) {
        scope.launch {
            // Skips the whole update once the peer connection is gone, so stats that arrive after
            // teardown are dropped.
            control.peerConnection ?: return@launch
            control.bitrateSetting = control.gson.toJson(reports)
            control.stateBean = control.updateStats(control.bitrateSetting)
            control.rtcState?.let {
                if (LogUtil.isEnabled) control.applyState(control.bitrateSetting, it)
                control.rtcControlListener?.updateRtcState(it)
                data.setStateData(it, control.gameId ?: "", control.serverId ?: 0, control.sessionId ?: "", control.rearCameraId, control.userId)
            }
        }
    }

}
