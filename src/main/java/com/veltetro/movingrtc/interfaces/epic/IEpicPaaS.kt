package com.veltetro.movingrtc.interfaces.epic

import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent
import com.veltetro.movingrtc.epic.glamorgan.action.time.RenewTokenTiemLoop
import com.veltetro.movingrtc.epic.glamorgan.rtc.TYRtcControl
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.ObservableRtcToGlamorganListener
import com.veltetro.movingrtc.view.ITYSurfaceView
import com.veltetro.movingrtc.view.TYMovingGameView
import org.webrtc.EglBase

/**
 * The screen and input side of a session: GlamorganRtcControl hands it the peer connection, the
 * surface that shows the stream and the input events.
 */
interface IEpicPaaS {
    fun setRtcControl(rtcControl: TYRtcControl)
    fun onFirstFrame()
    fun deleteScreenVideoView(renderer: ITYSurfaceView)
    fun initialize(eglBase: EglBase, mContext: Context, renewTokenTiemLoop: RenewTokenTiemLoop, observableRtcToGlamorganListener: ObservableRtcToGlamorganListener)
    fun onMotionEvent(event: MotionEvent?): Boolean
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
    fun setScreenVideoView(renderer: ITYSurfaceView, state: StatePaaS, movingGameView: TYMovingGameView)
}
