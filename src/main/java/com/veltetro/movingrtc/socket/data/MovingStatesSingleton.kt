package com.veltetro.movingrtc.socket.data

/*
* 对外使用的三个状态
* 包含 整体状态 ； WSS(房间) ； RTC(传输层)
*
* */
class MovingStatesSingleton {
  /**
   * Holds the three public states, each starting at its IDLE value with code 0.
   */
  var movingState: MovingState = MovingState.IDLE
  var roomState: MovingRoomState = MovingRoomState.IDLE
  var rtcState: MovingRTCState = MovingRTCState.IDLE
  var ready=false
      get()=field

  // The names and Java-style accessor forms its callers use
  var sdkState: MovingState
      get() = movingState
      set(value) { movingState = value }
  var isReady: Boolean
      get() = ready
      @JvmName("readyAssign") set(value) { ready = value }
  @JvmName("movingStateValue") fun getMovingState() = movingState
  @JvmName("rtcStateValue") fun getRtcState() = rtcState
  @JvmName("roomStateAssign") fun setRoomState(state: MovingRoomState) { roomState = state }

  /** Connected to the room (first connection or reconnection). */
  fun isInRoom() = roomState == MovingRoomState.WSS_CONNECT_SUCCESS || roomState == MovingRoomState.WSS_RECONNECTION_SUCCESS
}
