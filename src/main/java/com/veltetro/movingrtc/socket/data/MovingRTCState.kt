/*
 * Lists the RTC transport-layer states reported outward, each with a code (idle 0, others
 * 6000–6005) and description.
 */
package com.veltetro.movingrtc.socket.data

//rtc的SDK对外抛出的状态相关 传输层
enum class MovingRTCState(val code : Int, val description: String) {
  IDLE(0,"空闲"),
  RTC_CONNECT_SUCCESS(6000,"【RTC】连接成功"),
  RTC_RECONNECTION_SUCCESS(6001,"【RTC】重连成功"),
  RTC_DISCONNECT(6002,"【RTC】退出房间"),
  RTC_PREPARE_RECONNECTION(6003,"【RTC】断开连接，准备重连"),
  RTC_RECONNECTION(6004,"【RTC】重连中"),
  RTC_RECONNECTION_FAILED(6005,"【RTC】重连失败");
}
