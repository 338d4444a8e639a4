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
}
