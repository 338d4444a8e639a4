/*
 * Lists the WebSocket room states reported outward, each pairing a code (idle 0, others 1001–1003,
 * 4001–4003) with a description.
 */
package com.veltetro.movingrtc.socket.data

//WSS房间相关的状态
enum class MovingRoomState(val code : Int, val description: String) {
  IDLE(0,"空闲"),
  WSS_CONNECT_SUCCESS(1001,"【WSS】房间连接成功"),
  WSS_RECONNECTION_SUCCESS(1002,"【WSS】房间重连成功"),
  WSS_DISCONNECT(1003,"【WSS】退出房间"),
  WSS_CONNECT_FAILED(4001,"【WSS】房间连接失败"),
  WSS_RECONNECTION_FAILED(4002,"【WSS】房间重连中"),
  WSS_SEND_DATA_ERROR(4003,"【WSS】房间数据发送失败");
}
