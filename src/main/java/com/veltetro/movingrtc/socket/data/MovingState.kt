/*
 * Lists the overall SDK states reported outward, each with a numeric code and a description. Codes
 * are grouped by stage in tens: 101x authentication, 102x queueing and entering the app, 103x
 * renewal and reconnection, 104x exits, 105x reporting. The matching 40xx codes mostly mark
 * failures in the same stage. Codes are not declared in numeric order.
 */
package com.veltetro.movingrtc.socket.data

/*
* 整体状态
* */
enum class MovingState(val code : Int, val description: String) {
  IDLE(0,"空闲"),
  SDK_AUTH_TOKEN_DATA(1010,"【SDK】请求鉴权中"),
  SDK_AUTH_TOKEN_SUCCESS(1011,"【SDK】鉴权成功"),
  SDK_AUTH_TOKEN_FAILED(4010,"【SDK】鉴权失败"),
  SDK_START_TOKEN_FAILED(4020,"【SDK】启动应用失败"),
  SDK_QUEUE_FAILURE(4021,"【SDK】排队失败"),
  SDK_IN_THE_QUEUE(1020,"【SDK】当前需要排队"),
  SDK_START_GAME_DATA(1021,"【SDK】通知用户可以开始进入应用了"),
  SDK_START_GAME_DATA_SUCCESS(1022,"【SDK】数据核验成功，正在进入应用中"),
  SDK_START_GAME_SUCCESS(1023,"【SDK】用户成功进入应用"),
  SDK_START_GAME_DATA_FAILED(1024,"【SDK】数据核验失败"),
  RTC_PING_FAILED(4030,"【RTC】无法与服务器建立可靠的数据连接"),
  RTC_PING_MESSAGE_RETRY(4031,"【RTC】PING消息正在发送中"),
  RTC_GLAMORGAN_SERVICE_FAILED(4032,"【RTC】glamorgan 服务端启动失败"),
  RTC_SIGNALLING_SDP_FAILED(4033,"【RTC】sdp交换异常"),
  RTC_SIGNALLING_ICE_FAILED(4034,"【RTC】ice交换异常"),
  RTC_START_TIMEOUT_FAILED(4035,"【RTC】SDK启动超时"),
  RTC_RECONNECTION_TIMEOUT_FAILED(4036,"【RTC】SDK重启超时"),
  /**
   * Renewal codes appear as 1030–1032 here and 4040 for its failure, and the display-grade pair is
   * split between 4050 for failure and the five-digit 10450 for success.
   */
  SDK_RENEW_TOKEN_DATA(1030,"【SDK】请求续时中"),
  SDK_RENEW_TOKEN_SUCCESS(1031,"【SDK】续时成功"),
  SDK_RENEW_TOKEN_SEND_DATA(1032,"【SDK】接受到续时数据，正在处理"),
  SDK_RENEW_TOKEN_FAILED(4040,"【SDK】续时异常"),
  UI_SET_DISPLAY_GRADE_FAIL(4050,"【UI】设置画质失败"),
  RTC_DISCONNECT(4060,"【RTC】串流意外断开，请求重连中"),
  RTC_SUCCESS_RECONNECTED(1033,"【RTC】串流恢复成功"),
  UI_OTHER_UNKNOWN_ERRORS(4999,"【SDK】其他未知错误"),
  SDK_FORCE_EXIT(1040,"【SDK】强制退出，续时超时"),
  SDK_USER_EXIT(1041,"【SDK】用户退出应用"),
  SDK_USER_CLOSE(1042,"【SDK】用户在游戏中主动退出"),
  SDK_OTHER_ABNORMALITIES(1043,"【SDK】网络异常，强制关闭"),
  SDK_LOGGED_IN_ELSEWHERE(1044,"【SDK】账号在另一地点登录，您已被迫下线"),
  SDK_BUSINESS_REPORTING(1050,"【SDK】业务关键节点上报"),
  SDK_USER_MANUALLY_RECONNECTS(1060,"【SDK】通知用户可以手动重连"),
  SDK_SET_DISPLAY_GRADE_SUCCESS(10450,"【SDK】设置画质成功");
}
