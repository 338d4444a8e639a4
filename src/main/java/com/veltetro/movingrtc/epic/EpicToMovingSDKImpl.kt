/*
 * Routes events from the connection, claim and glamorgan modules to the app's TYMovingListener,
 * turning each module code into a MovingError or a MovingMessage. onModuleEvent sends codes to the
 * three handle*Error methods, and onModuleError sends them to the three handle*Success methods.
 * Both launch on the shared scope with the one-at-a-time dispatcher, while onNodeChanged calls the
 * listener at once on the caller's thread. Progress messages climb through 10, 20, 30, 50, 80, 90
 * and 100 as the start flow advances. Some codes also end the session by calling into the TYMoving
 * instance after the listener has been told.
 */
package com.veltetro.movingrtc.epic

import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.constants.MovingError
import com.veltetro.movingrtc.constants.MovingMessage
import com.veltetro.movingrtc.constants.MovingNode
import com.veltetro.movingrtc.constants.claim.ClaimToEpicPrivateCode
import com.veltetro.movingrtc.constants.connection.ConnectionToEpicPrivateCode
import com.veltetro.movingrtc.constants.glamorgan.GlamorganToEpicPrivateCode
import com.veltetro.movingrtc.interfaces.epic.ObservableEpicToMovingSDKListener
import com.veltetro.movingrtc.listener.TYMovingListener
import com.veltetro.movingrtc.socket.data.ModuleType
import com.veltetro.movingrtc.utils.LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * @brief 各模块回调到 SDK 的监听器实现类
 * @detail 将 连接、排队、游戏 模块的成功与失败事件转发给 TYMovingListener
 */
class EpicToMovingSDKImpl(
  private var  listener: TYMovingListener?,
  private var  moving: TYMoving,
  private var scope : CoroutineScope?,
  dispatcher : CoroutineDispatcher?
): ObservableEpicToMovingSDKListener {
  /**
   * Log tag for this class's LogUtil calls, except the manual reconnect log, which uses a tag of
   * its own.
   */
  val TAG = EpicToMovingSDKImpl::class.java.name

  /**
   * This falls back to the main dispatcher when the constructor gets null. The init block replaces
   * it with a one-at-a-time view of a non-null argument, so every error and success handler runs
   * on it in the order the modules reported them (queue positions, then the start data).
   */
  private var dispatcher: CoroutineDispatcher = Dispatchers.Main
  /**
   * Inside init, the name dispatcher means the constructor parameter, which shadows the property,
   * so this.dispatcher is needed to write the field. A null argument leaves the Main default
   * untouched.
   */
  init {
    dispatcher?.let {
      this.dispatcher = it.limitedParallelism(1)
    }
  }

  /**
   * Feeds the three error handlers. The handling runs on the dispatcher, not on the caller's
   * thread, so this returns before the listener is called. Module types other than the three
   * listed are ignored.
   */
  override fun onModuleEvent(moduleType: ModuleType, code: Any?, data: Any?) {
    // With no scope the event is dropped, with no log and no callback.
    val scope = this.scope ?: return
    scope.launch(dispatcher) {
      when (moduleType) {
        ModuleType.CONNECTION_CLASS -> {
          handleConnectionError(code, data)
        }
        ModuleType.CLAIM_CLASS -> {
          handleClaimError(code, data)
        }
        ModuleType.GLAMORGAN_CLASS -> {
          handleGlamorganError(code, data)
        }
        else -> {}
      }

    }

  }

  /**
   * This neither uses the scope nor the dispatcher, so the node report reaches the listener
   * synchronously on the module's calling thread. It can overtake error or success events that are
   * still queued on the dispatcher.
   */
  override fun onNodeChanged(moduleType: ModuleType, movingNode: MovingNode) {
    this.listener?.onMovingNodeReporting(movingNode)
  }

  /**
   * Feeds the three success handlers. They are queued through the same dispatcher as
   * onModuleEvent, so a success handled here and an error handled there never run at the same
   * time.
   */
  override fun onModuleError(moduleType: ModuleType, code: Any?, data: Any?) {
    try {
      val scope = this.scope ?: return
      scope.launch(dispatcher) {
        when (moduleType) {
          ModuleType.CONNECTION_CLASS -> {
            handleConnectionSuccess(code, data)
          }
          ModuleType.CLAIM_CLASS -> {
            handleClaimSuccess(code, data)
          }
          ModuleType.GLAMORGAN_CLASS -> {
            handleGlamorganSuccess(code, data)
          }
          else -> {}
        }

      }
    }
    catch (exception : Exception) {
    }


  }

  /**
   * Maps claim failure codes to listener errors, passing data.toString() as the text, so a null
   * data arrives as the string "null". Any code not listed becomes UI_OTHER_UNKNOWN_ERRORS. Codes
   * are matched with equals against the constants.
   */
  fun handleClaimError(code: Any?, data: Any?) {
    when (code) {
      ClaimToEpicPrivateCode.START_TOKEN_FAIL -> { //获取启动 token 失败
        listener?.onMovingError(MovingError.SDK_START_TOKEN_FAILED, data.toString())
      }

      ClaimToEpicPrivateCode.QUEUE_FAIL -> { //排队失败
        listener?.onMovingError(MovingError.SDK_QUEUE_FAILURE, data.toString())
      }

      else -> {
        listener?.onMovingError(MovingError.UI_OTHER_UNKNOWN_ERRORS, data.toString())
      }
    }
  }

  /**
   * Turns claim progress into messages. Codes not listed are ignored, unlike in the error handler,
   * where they become an unknown error.
   */
  fun handleClaimSuccess(code: Any?, data: Any?) {

    when (code) {
      ClaimToEpicPrivateCode.START_GAME_DATA -> { //启动游戏数据成功
        val jo = JSONObject()
        // The cast needs data to be a non-null Long. Anything else throws inside the coroutine
        // before either message is sent. A serviceId of 42 reaches the listener as
        // {"serviceId":42}.
        jo.put("serviceId", data as Long)
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_START_GAME_DATA,
          jo
        )
        // Progress 50 sits between the connection steps (10 to 30) and the glamorgan steps (80 to
        // 100).
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_PROGRESS,
          50
        )
      }

      ClaimToEpicPrivateCode.IN_THE_QUEUE -> {
        // Queue data is forwarded unchanged, in whatever type the claim module sent it.
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_IN_THE_QUEUE,
          data
        )
      }

      //数据中心
      ClaimToEpicPrivateCode.GET_DATACENTER_LIST -> { //正在请求数据中心列表
        listener?.onHandleMovingMessage(MovingMessage.SDK_GET_DATACENTER_LIST, data)
      }

      ClaimToEpicPrivateCode.GET_DATACENTER_RESULT -> { //请求数据中心成功
        listener?.onHandleMovingMessage(MovingMessage.SDK_GET_DATACENTER_RESULT, data)
      }

      ClaimToEpicPrivateCode.GET_DATACENTER_FAIL -> { //请求数据中心失败
        // All three data-centre codes, including this failure, go out as messages, so a
        // data-centre failure never reaches onMovingError.
        listener?.onHandleMovingMessage(MovingMessage.SDK_GET_DATACENTER_FAIL, data)
      }

      else -> {

      }
    }
  }

  /**
   * Connection failures become listener errors. Only UNABLE_TO_ESTABLISH_CONNECTION also ends the
   * session.
   */
  fun handleConnectionError(code: Any?, data: Any?) {

    when (code) {
      ConnectionToEpicPrivateCode.AUTH_TOKEN_FAIL -> { //获取登录系统失败
        listener?.onMovingError(MovingError.SDK_AUTH_TOKEN_FAILED, data.toString())
      }

      ConnectionToEpicPrivateCode.CONNECT_FAIL -> { //连接失败（一次）
        listener?.onMovingError(MovingError.WSS_CONNECT_FAILED, data.toString())
      }

      ConnectionToEpicPrivateCode.RECONNECTION_FAIL -> { //重连失败
        // Here data must be a non-null Int. It is cast and then turned to text, so 3 is reported
        // as "3".
        listener?.onMovingError(MovingError.WSS_RECONNECTION_FAILED, (data as Int).toString())
      }

      ConnectionToEpicPrivateCode.UNABLE_TO_ESTABLISH_CONNECTION -> { //多次重连失败
        listener?.onMovingError(MovingError.WSS_UNABLE_TO_ESTABLISH_A_RELIABLE_CONNECTION, data.toString())
        LogUtil.e(TAG, "webSocket 重试60次还是失败 直接关闭流程")
        // exitTheRoom runs after the error and the log, so the listener has the reason before
        // teardown starts. This is the only branch that uses exitTheRoom rather than
        // onMovingCloseALL.
        moving.exitTheRoom()
      }
      else -> {
        listener?.onMovingError(MovingError.UI_OTHER_UNKNOWN_ERRORS, data.toString())
      }
    }
  }

  /**
   * Connection successes become messages and progress steps. Codes not listed are ignored.
   */
  fun handleConnectionSuccess(code: Any?, data: Any?) {
    when (code) {
      ConnectionToEpicPrivateCode.AUTH_TOKEN_SUCCESS -> { //获取登录系统成功
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_AUTH_TOKEN_SUCCESS,
          data
        )
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_PROGRESS,
          30
        )
      }

      ConnectionToEpicPrivateCode.CONNECT_SUCCESS -> { //连接成功
        // One connect success emits four messages in this order: WSS_CONNECT_SUCCESS, progress 10,
        // SDK_AUTH_TOKEN_DATA with null data, then progress 20. AUTH_TOKEN_SUCCESS later adds
        // progress 30.
        listener?.onHandleMovingMessage(
          MovingMessage.WSS_CONNECT_SUCCESS,
          null
        )
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_PROGRESS,
          10
        )
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_AUTH_TOKEN_DATA,
          null
        )
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_PROGRESS,
          20
        )
      }

      ConnectionToEpicPrivateCode.DISCONNECT -> { //断开链接
        listener?.onHandleMovingMessage(
          MovingMessage.WSS_DISCONNECT,
          null
        )
      }

      ConnectionToEpicPrivateCode.RECONNECTION_SUCCESS -> { //重连成功
        listener?.onHandleMovingMessage(
          MovingMessage.WSS_RECONNECTION_SUCCESS,
          null
        )
      }

      else -> {

      }
    }
  }

  /**
   * Glamorgan failures become listener errors. RELAY_AND_PING_FAIL, RTC_START_TIMEOUT_FAIL and
   * RTC_RECONNECTION_TIMEOUT_FAIL also call onMovingCloseALL after reporting. The other codes only
   * report, including RTC_STATE_DISCONNECT and RTC_STATE_RECONNECTION, which are delivered as
   * errors.
   */
  fun handleGlamorganError(code: Any?, data: Any?) {
    when (code) {
      GlamorganToEpicPrivateCode.START_TOKEN_FAIL -> { // 启动失败
        listener?.onMovingError(MovingError.SDK_START_TOKEN_FAILED, data.toString())
      }

      GlamorganToEpicPrivateCode.RELAY_AND_PING_FAIL -> { //ping 失败
        listener?.onMovingError(MovingError.RTC_PING_FAILED, data.toString())
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- RELAY_AND_PING_FAIL ")
        // The close comes after the listener call, so the app gets the error code before the
        // session is torn down.
        moving.onMovingCloseALL()
      }

      GlamorganToEpicPrivateCode.SERVICE_FAIL -> { //service 异常
        listener?.onMovingError(MovingError.RTC_GLAMORGAN_SERVICE_FAILED, data.toString())

      }

      GlamorganToEpicPrivateCode.SIGNALLING_SDP_FAIL -> { //信令服务异常 SDP
        listener?.onMovingError(MovingError.RTC_SIGNALLING_SDP_FAILED, data.toString())

      }

      GlamorganToEpicPrivateCode.SIGNALLING_ICE_FAIL -> { //信令服务异常 ice
        listener?.onMovingError(MovingError.RTC_SIGNALLING_ICE_FAILED, data.toString())

      }

      GlamorganToEpicPrivateCode.RENEW_TOKEN_FAIL -> { //续时异常token 异常
        listener?.onMovingError(MovingError.SDK_RENEW_TOKEN_FAILED, data.toString())

      }
      GlamorganToEpicPrivateCode.RTC_STATE_DISCONNECT -> { //RTC 断开链接
        listener?.onMovingError(MovingError.RTC_STATE_DISCONNECT, data.toString())

      }
      GlamorganToEpicPrivateCode.RTC_STATE_RECONNECTION -> { //RTC 重连
        listener?.onMovingError(MovingError.RTC_STATE_RECONNECTION, data.toString())

      }
      GlamorganToEpicPrivateCode.RTC_START_TIMEOUT_FAIL -> { //RTC 连接超时
        listener?.onMovingError(MovingError.RTC_START_TIMEOUT_FAILED, data.toString())
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- 强制关闭222 ")
        moving.onMovingCloseALL()
      }
      GlamorganToEpicPrivateCode.RTC_RECONNECTION_TIMEOUT_FAIL -> { //RTC 重连超时
        listener?.onMovingError(MovingError.RTC_RECONNECTION_TIMEOUT_FAILED, data.toString())
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- 强制关闭 ")
        moving.onMovingCloseALL()
      }

      else -> {
        listener?.onMovingError(MovingError.UI_OTHER_UNKNOWN_ERRORS, data.toString())
      }
    }
  }

  /**
   * Covers glamorgan successes, state updates and shutdown notices. Each shutdown code sends one
   * message and then calls onMovingCloseALL: forced logout, forced shutdown, renewal timeout,
   * logged in elsewhere, other abnormalities, stopped, forced active and forced close.
   */
  fun handleGlamorganSuccess(code: Any?, data: Any?) {
    when (code) {
      GlamorganToEpicPrivateCode.START_GAME_SUCCESS -> { //启动游戏成功
        // The static flag is set before the listener hears of the start, so code that reads it
        // from inside that callback already sees true.
        TYMoving.actionMoving2 = true
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_START_GAME_SUCCESS, data
        )
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_PROGRESS,
          90
        )
      }

      GlamorganToEpicPrivateCode.FIRST_FRAME_DRAWING_SUCCESS -> { //播放成功（渲染成功）
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_FIRST_FRAME_DRAWING_SUCCESS,
          data
        )
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_PROGRESS,
          100
        )

      }

      // Progress by code is 80 for START_GAME_DATA_SUCCESS, 90 for START_GAME_SUCCESS and 100 for
      // FIRST_FRAME_DRAWING_SUCCESS. Nothing here stops a lower value from arriving after a higher
      // one if the module reports them in that order.
      GlamorganToEpicPrivateCode.START_GAME_DATA_SUCCESS -> { //启动游戏数据成功
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_START_GAME_DATA_SUCCESS,
          data
        )
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_PROGRESS,
          80
        )
      }

      GlamorganToEpicPrivateCode.RELAY_AND_GAME_LOGOUT_FORC -> { //平台强制关闭  情况
        // Several codes share one message. SDK_FORCE_EXIT covers this code and
        // RELAY_AND_FORCE_RENEWAL_TIMEOUT, and SDK_USER_EXIT covers RELAY_AND_FORCE_SHUTDOWN,
        // RELAY_AND_STOPPED and RELAY_AND_GAME_FORC_ACTIVE. The listener cannot tell them apart
        // from the message alone.
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_FORCE_EXIT, data
        )
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- RELAY_AND_GAME_LOGOUT_FORC ")
        moving.onMovingCloseALL()
      }

      GlamorganToEpicPrivateCode.RELAY_AND_FORCE_SHUTDOWN -> { //关闭game
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_USER_EXIT, data
        )
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- RELAY_AND_FORCE_SHUTDOWN ")
        moving.onMovingCloseALL()

      }

      GlamorganToEpicPrivateCode.RELAY_AND_FORCE_RENEWAL_TIMEOUT -> { // 强制关闭
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_FORCE_EXIT, data
        )
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- RELAY_AND_FORCE_RENEWAL_TIMEOUT ")
        moving.onMovingCloseALL()
      }

      GlamorganToEpicPrivateCode.RELAY_AND_ACCOUNT_LOGGED_IN_ELSEWHERE -> { // 被挤到线
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_LOGGED_IN_ELSEWHERE, data
        )
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- RELAY_AND_ACCOUNT_LOGGED_IN_ELSEWHERE ")
        moving.onMovingCloseALL()
      }

      GlamorganToEpicPrivateCode.OTHER_ABNORMALITIES -> { // 其他异常
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_OTHER_ABNORMALITIES, data
        )
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- OTHER_ABNORMALITIES ")
        moving.onMovingCloseALL()
      }

      GlamorganToEpicPrivateCode.RELAY_AND_STOPPED -> { // 停止
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_USER_EXIT, data
        )
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- RELAY_AND_STOPPED ")
        moving.onMovingCloseALL()

      }

      GlamorganToEpicPrivateCode.RELAY_AND_GAME_FORC_ACTIVE -> { // 强制活跃
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_USER_EXIT, data
        )
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- RELAY_AND_GAME_FORC_ACTIVE ")
        moving.onMovingCloseALL()
      }

      GlamorganToEpicPrivateCode.RELAY_AND_GAME_FORC_CLOSE_GAME -> { // 强制关闭游戏
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_USER_CLOSE, data
        )
        LogUtil.e(TAG, "websocket 被主动调用关闭了  -- EpicToMovingSDKImpl--- RELAY_AND_GAME_FORC_CLOSE_GAME ")
        moving.onMovingCloseALL()
      }


      GlamorganToEpicPrivateCode.RENEW_TOKEN_DATA -> { //续时
        // Here data must be a non-null Int. A deadline of 300 goes out as {"deadline":300}. The
        // renewal request is logged at error level.
        val deadline = (data as Int)
        val jo = JSONObject()
        jo.put("deadline", deadline)
        LogUtil.e(TAG, "向用户请求续时 deadline $deadline")
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_RENEW_TOKEN_DATA,
          jo
        )
      }

      GlamorganToEpicPrivateCode.USER_NOT_OPERATED -> { //用户未操作
        // The cast forces the payload to Int before it is forwarded. A non-Int throws inside the
        // coroutine, and no message is sent.
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_USER_NOT_OPERATED,
          data as Int
        )
      }
      GlamorganToEpicPrivateCode.RENEW_TOKEN_SUCCESS -> { //续定成功
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_RENEW_TOKEN_SUCCESS,
          data
        )
      }
      GlamorganToEpicPrivateCode.RTC_SUCCESS_RECONNECTED -> { //RTC 重连成功
        listener?.onHandleMovingMessage(
          MovingMessage.RTC_SUCCESS_RECONNECTED,
          data
        )
      }

      GlamorganToEpicPrivateCode.RTC_STATE_DATA -> { //RTC 状态数据
        listener?.onHandleMovingMessage(
          MovingMessage.RTC_STATE_DATA,
          data
        )
      }

      GlamorganToEpicPrivateCode.HANDLE_EXCEPTION_MESSAGE -> { //业务抛出的异常信息
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_HANDLE_EXCEPTION_MESSAGE,
          data
        )
      }

      GlamorganToEpicPrivateCode.AUDIO_FOCUS -> { //音频焦点
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_AUDIO_FOCUS,
          data
        )
      }

      GlamorganToEpicPrivateCode.VIBRATION_MESSAGES -> { //接收震动消息
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_VIBRATION_MESSAGES,
          data
        )
      }

      GlamorganToEpicPrivateCode.USER_MANUALLY_RECONNECTS -> { //用户进行手动重连
        // Logged under a separate tag rather than TAG.
        LogUtil.e("ReconnectRTCTiemLoop", " SDK_USER_MANUALLY_RECONNECTS -------- ")
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_USER_MANUALLY_RECONNECTS,
          data
        )
      }

      // The code itself is sent in place of data, so the listener tells the four reports apart by
      // which code arrives. The data is dropped.
      GlamorganToEpicPrivateCode.BUSINESS_REPORTING_FIRST, GlamorganToEpicPrivateCode.BUSINESS_REPORTING_SECOND, GlamorganToEpicPrivateCode.BUSINESS_REPORTING_THIRD, GlamorganToEpicPrivateCode.BUSINESS_REPORTING_FOURTH -> {
        //所有业务上报回调事件
        listener?.onHandleMovingMessage(
          MovingMessage.SDK_BUSINESS_REPORTING,
          code
        )
      }

      else -> {

      }
    }

  }

}
