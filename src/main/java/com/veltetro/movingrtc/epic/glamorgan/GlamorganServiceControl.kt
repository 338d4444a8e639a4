/*
 * Drives a Glamorgan session over a MessageDispatcher: each send method gets an encoded message
 * from MessagePackeEncodeServicesUtils, converts it to a ByteString with OkioCompat and hands it
 * to the dispatcher. Instances come only from Builder, which requires both a dispatcher and a
 * listener. retryPing waits 200 ms on a background coroutine. It then either sends another ping
 * and tells the listener the service closed, or, after 20 retries, passes the listener an error
 * message. release resets the retry count and releases and drops the dispatcher, so later sends do
 * nothing.
 */
package com.veltetro.movingrtc.epic.glamorgan

import android.text.TextUtils
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.bean.DoStartGameBean
import com.veltetro.movingrtc.bean.WebSocketRequestConfig
import com.veltetro.movingrtc.epic.claim.ClaimControl
import com.veltetro.movingrtc.interfaces.glamorgan.service.ObservableServiceToGlamorganListener
import com.veltetro.movingrtc.socket.data.msgpacke.encode.MessagePackeEncodeServicesUtils
import com.veltetro.movingrtc.socket.dispatcher.MessageDispatcher
import com.veltetro.movingrtc.socket.dispatcher.base.MessageMould
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.OkioCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 控制 Glamorgan 的服务
 **/
class GlamorganServiceControl<T> private constructor(builder: Builder<T>) {

  private val logTag = ClaimControl::class.java.name

  /**
   * Number of pings sent by retryPing; only resetRetryCount and release set it back to zero.
   */
  var retryCount = 0

  /**
   * Background scope, used only by retryPing for its delayed retry coroutine.
   */
  private val scope = CoroutineScope(Dispatchers.Default)

  /**
   * Set to null by release; every send reaches it through a safe call, so sends after release are
   * skipped.
   */
  private var messageDispatcher: MessageDispatcher? = builder.dispatcher

  private var listener: ObservableServiceToGlamorganListener? = builder.listener

  fun onStart() {

  }

  fun onStop() {

  }

  fun resetRetryCount() {
    retryCount = 0
  }

  fun release() {
    retryCount = 0
    messageDispatcher?.release()
    messageDispatcher = null
  }

  class Builder<T> {

    var dispatcher: MessageDispatcher? = null

    var listener: ObservableServiceToGlamorganListener? = null

    fun setDispatcher(dispatcher: MessageDispatcher?): Builder<T> {
      this.dispatcher = dispatcher
      return this
    }

    fun setListener(observableServiceToGlamorganListener: ObservableServiceToGlamorganListener): Builder<T> {
      this.listener = observableServiceToGlamorganListener
      return this
    }

    /**
     * Returns null unless both dispatcher and listener were set.
     */
    fun build(): GlamorganServiceControl<T>? {
      return if (dispatcher == null || listener == null) {
        null
      } else GlamorganServiceControl(this@Builder)
    }
  }

  fun retryPing() {
    LogUtil.logDebug(
      logTag,
      "Ping  消息重试 $retryCount"
    )
    scope.launch(Dispatchers.Default) {

      delay(200L)

      // Example: with retryCount 19 the check passes, the count becomes 20 and a ping goes out;
      // the next call reports MessageMould.errorMessage instead.
      if (retryCount < 20) {
        retryCount += 1
        sendPing()
        listener?.onServiceClosed()
      } else {
        listener?.onServiceMessage(MessageMould.errorMessage)
      }
    }
  }

  fun startRelayGame(doStartGameBean: DoStartGameBean) {
    val movingConfig = TYMoving.movingConfig2
    val isVirtual = movingConfig?.virtualConfig ?: false
    LogUtil.logDebug(logTag, "doStartGameBean $doStartGameBean")
    var url: String = doStartGameBean.turn?.url ?: ""
    if (TextUtils.isEmpty(url) || url.contains("null")) {
      url = doStartGameBean.turn?.url ?: ""
    }
    LogUtil.logDebug(logTag, "doStartGameBean url $url")
    // A true virtualConfig selects the desktop start message, otherwise the game start message;
    // both carry the turn url, user and password, and a null user or password throws.
    val relayAndGlStartGame =
      if (isVirtual) {
        MessagePackeEncodeServicesUtils.getInstance()?.sendRelayAndGlStartDesktop(
          url,
          doStartGameBean.turn?.user!!,
          doStartGameBean.turn?.password!!
        )
      } else {
        MessagePackeEncodeServicesUtils.getInstance()?.sendRelayAndGlStartGame(
          url,
          doStartGameBean.turn?.user!!,
          doStartGameBean.turn?.password!!
        )
      }
    // A null encoded message throws here before anything is sent.
    messageDispatcher?.sendData(OkioCompat.toByteString(relayAndGlStartGame!!))
    LogUtil.logDebug(logTag, " 发送 relayAndPingMessage 消息体 ")

  }

  fun sendPing() {
    // 发送 ping
    val relayAndPingMessage = MessagePackeEncodeServicesUtils.getInstance()?.sendRelayAndPing()
    messageDispatcher?.sendData(OkioCompat.toByteString(relayAndPingMessage!!))
  }

  fun sendStop() {
    val relayAndGlStop = MessagePackeEncodeServicesUtils.getInstance()?.sendRelayAndGlStop()
    messageDispatcher?.sendData(OkioCompat.toByteString(relayAndGlStop!!))
    LogUtil.logDebug(logTag, " 发送 sendRelayAndGlStop 消息体 ")
  }

  fun sendGameStart(webSocketRequestConfig: WebSocketRequestConfig) {

    // startToken must be non-null, or this call throws before sending.
    val sendGameStartMessage = MessagePackeEncodeServicesUtils.getInstance()
      ?.sendGameStartMessage(webSocketRequestConfig.serverId, webSocketRequestConfig.startToken!!)
    messageDispatcher?.sendData(OkioCompat.toByteString(sendGameStartMessage!!))
  }
}
