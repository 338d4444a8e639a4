/*
 * Runs a claim and queue session over a message dispatcher. It sends datacenter-list, try-start
 * and queue messages only while connected, and it receives the replies in onConsumerReady, which
 * routes them by messageSource. A datacenter list starts RTC speed tests, and each datacenter's
 * result goes to the listener. Try-start and queue replies go to a ClaimLineUp, which calls back
 * onClaimStart or onClaimFinish to move state to QUEUING or SUCCESS. Builder creates each
 * instance, and the constructor registers it with the dispatcher, so messages can arrive right
 * after build.
 */
package com.veltetro.movingrtc.epic.claim

import android.content.Context
import com.google.gson.Gson
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.bean.ErrorResponse
import com.veltetro.movingrtc.bean.GetDatacenterListBean
import com.veltetro.movingrtc.bean.TryStartGameBean
import com.veltetro.movingrtc.constants.claim.ClaimToEpicPrivateCode
import com.veltetro.movingrtc.epic.glamorgan.rtc.RTCMeasurement
import com.veltetro.movingrtc.interfaces.claim.IClaimLineUp
import com.veltetro.movingrtc.interfaces.claim.ObservableClaimToEpicListener
import com.veltetro.movingrtc.interfaces.dispatcher.IProducerMessage
import com.veltetro.movingrtc.socket.data.ClaimState
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.socket.data.msgpacke.encode.MessagePackeEncodeServicesUtils
import com.veltetro.movingrtc.socket.dispatcher.MessageDispatcher
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.OkioCompat
import org.json.JSONObject

/**
 *  认领队列 服务
 * */
internal  class  ClaimControl<T>:IProducerMessage<T>,IClaimLineUp<Any> {

    // 类名
    private  val className = ClaimControl::class.java.name

    // 消息分发器
    private var messageDispatcher: MessageDispatcher? = null
    // 消息编码器
    val gson = Gson()
    // 上下文
    private var context: Context? = null
    // rtc 测速器
    private var rtcMeasurement: RTCMeasurement? = null
    // 监听器
    private var listener: ObservableClaimToEpicListener? = null

    // 认领
    private var lineUp: ClaimLineUp? = null

    // tryStartGameBean
    private lateinit var tryStartGameBean: TryStartGameBean
    // 当前认领的状态
    var state: ClaimState? = null
        /**
         * Only this class changes state: INIT in the constructor and reset, QUEUING in
         * onClaimStart, SUCCESS in onClaimFinish, and null after release.
         */
        private set

    // 构造函数
    private constructor(builder:Builder<*>) {
        state = ClaimState.INIT
        messageDispatcher = builder.getMessageDispatcher()
        context = builder.getContext()
        listener = builder.getListener()
        // The line-up gets this instance as its callback, so its notifications come back into
        // onClaimStart and onClaimFinish. Registration runs last, after every field is set.
        lineUp = ClaimLineUp( this)
        registerListener()
    }

    // 发送 请求 获取数据中心列表; 发送获取数据中心列表消息
    fun sendDatacenterListRequest() {
        LogUtil.logError(className,"messageDispatcher?.isConnect()  : " + messageDispatcher?.isConnected())
        // When the dispatcher is null, as after release, or not connected, the request is only
        // logged and nothing is sent.
        if (messageDispatcher?.isConnected() == true) {
            val send = MessagePackeEncodeServicesUtils.getInstance()?.sendGetDatacenterListMessage()
            messageDispatcher?.sendData(OkioCompat.toByteString(send!!))
        }
    }

    // 发送 尝试开始游戏 的 消息
    fun sendGameTryStartRequest() {
        LogUtil.logError(className,"messageDispatcher?.isConnect()  : " + messageDispatcher?.isConnected())
        if (messageDispatcher?.isConnected() == true) {
            // queueOptions falls back to false when no global config is set.
            val send = MessagePackeEncodeServicesUtils.getInstance()?.sendGameTry2StartMessage(TYMoving.getMovingConfig2()?.queueOptions ?: false)
            messageDispatcher?.sendData(OkioCompat.toByteString(send!!))
        }
    }

    // 带着速度 去 做发送
    fun sendGameTryStartWithSpeed(speedData: List<*>) {
        LogUtil.logError(className,"messageDispatcher?.isConnect()  : " + messageDispatcher?.isConnected())
        if (messageDispatcher?.isConnected() == true) {
            // The cast is unchecked because of erasure, so a list of other elements passes here
            // and fails only where the encoder reads an element.
            val send = MessagePackeEncodeServicesUtils.getInstance()?.sendGameTry2StartMessage(speedData as List<GetDatacenterListBean>, TYMoving.getMovingConfig2()?.queueOptions ?: false)
            messageDispatcher?.sendData(OkioCompat.toByteString(send!!))
        }
    }

    /**
     * Afterwards messageDispatcher is null, so every send method skips, and listener is null, so
     * late callbacks notify nobody. state becomes null rather than INIT, so queue messages stay
     * ignored until reset.
     */
    fun release() {
        rtcMeasurement?.close()
        rtcMeasurement = null
        messageDispatcher?.release()
        lineUp = null
        state = null
        messageDispatcher = null
        listener = null
    }

    fun sendQueueEnquiry() {
        LogUtil.logError(className,"messageDispatcher?.isConnect()  : " + messageDispatcher?.isConnected())
        if (messageDispatcher?.isConnected() == true) {
            val send = MessagePackeEncodeServicesUtils.getInstance()?.sendEQMessage()
            messageDispatcher?.sendData(OkioCompat.toByteString(send!!))
        }
    }

    // 注册监听
    fun registerListener() {
        // The dispatcher then delivers parsed messages to onConsumerReady and errors to onError.
        messageDispatcher?.addClaimProducer(this)
    }


    // 处理认领消息
    private fun handleQueueUpdate(messageConsumer: MessageConsumer) {
        LogUtil.logDebug(className, "QueueUpdate 消息")
         // Queue and start messages count only while queuing. For example, a "csg" that arrives
         // before a try-start reply has moved the state to QUEUING is dropped.
         if (state == ClaimState.QUEUING) {
             // Messages are routed by messageSource here, as in onConsumerReady.
             when(messageConsumer.messageSource){
                 "qu" -> {
                     lineUp?.handleQueueUpdate(messageConsumer)
                 }
                 "csg" -> {
                     lineUp?.handleTryStartData(messageConsumer.data!!)
                 }
                 else -> {

                 }
             }
        }

    }

    // 处理数据中心列表消息
    private fun handleDatacenterList(messageConsumer: MessageConsumer) {
        // Nothing happens for a null or empty list.
        var datacenterList = GetDatacenterListBean.parseDatacenterList(JSONObject(messageConsumer.data?.toString()))
        if (datacenterList != null && datacenterList.size > 0) {
            listener?.onClaimSuccess(ClaimToEpicPrivateCode.datacenterListCode(), messageConsumer.data.toString())
            // Any earlier tester is closed before a new one replaces it. Without a Context no
            // tester is created, so no speed results are reported.
            rtcMeasurement?.close()
            rtcMeasurement = context?.let { RTCMeasurement(it) }
            rtcMeasurement?.startSpeedTests(datacenterList)
            rtcMeasurement?.setObserver(object : RTCMeasurement.Observer {
                override fun onMeasured(dataChannel: GetDatacenterListBean) {
                    val json = gson.toJson(dataChannel)
                    // 处理返回值: -1 表示测速失败
                    if (dataChannel.speedTestCost != -1L) {
                        listener?.onClaimSuccess(ClaimToEpicPrivateCode.speedTestSuccessCode(), json)
                    }else{
                        listener?.onClaimSuccess(ClaimToEpicPrivateCode.speedTestFailedCode(), json)
                    }
                }
            })
        }
    }

    // 处理 tryStartGame 消息
    private fun handleTryStartGame(data: String) {
        // The line-up decides between finishing the claim and starting the queue. Only after its
        // callback does the listener get tryStartGameCode, with no payload.
        tryStartGameBean = TryStartGameBean.fromJson(JSONObject(data))!!
        LogUtil.logDebug(className, "tartGame 消息")
        lineUp?.handleTryStartGame(tryStartGameBean)
        listener?.onClaimSuccess(ClaimToEpicPrivateCode.tryStartGameCode(), null)
    }


    fun reset() {
        // The line-up forgets its stored try-start bean here, so a late "csg" cannot finish a
        // claim.
        state = ClaimState.INIT
        lineUp?.clear()
    }

    // 关闭 测速器
    fun stopMeasurement() {
        rtcMeasurement?.close()
    }

    override fun onConsumerReady(messageConsumer: MessageConsumer) {
        LogUtil.logInfo(className,"认领服务器  来消息的  成功  messageConsumer${messageConsumer}")
        // "csg" and "qu" share one handler, which splits them again by messageSource. Unknown
        // sources are ignored, and a "tsg" without data is skipped.
        when (messageConsumer.messageSource) {
            "tsg" -> {
                messageConsumer.data?.let { handleTryStartGame(it) }
            }
            "csg", "qu" -> {
                handleQueueUpdate(messageConsumer)
            }
            "dcl" -> {
                handleDatacenterList(messageConsumer)
            }
        }
    }

    override fun onError(error: Any?) {
        LogUtil.logInfo(className,"认领服务器  来消息的  失败 ${error}")
        val errorInfo = (error as ErrorResponse).errorInfo
        LogUtil.logInfo(className,"error ${(error as ErrorResponse)}")
        //把error 信息和自定义code 转换成ClaimToEpicCode
        ClaimToEpicPrivateCode.errorCodes()
        // Errors whose actual message is "tsg" map to the try-start error code. Every other
        // failure maps to the generic claim error code.
        listener?.onClaimFailure(if((error as ErrorResponse).messageScrip_actualMessage == "tsg") ClaimToEpicPrivateCode.tryStartGameErrorCode() else ClaimToEpicPrivateCode.claimErrorCode(), errorInfo)
    }

    /**
     * Entering QUEUING here is what lets later "qu" and "csg" messages through.
     */
    override fun onClaimStart(data: Any?) {
        state = ClaimState.QUEUING
        listener?.onClaimSuccess(ClaimToEpicPrivateCode.queueUpdateCode(),data)
    }

    override fun onClaimFinish(data: Any?) {
        state = ClaimState.SUCCESS
        listener?.onClaimSuccess(ClaimToEpicPrivateCode.claimSuccessCode(),data)
    }

    internal class Builder <T>{

        private  var messageDispatcher: MessageDispatcher? = null
        private  var context: Context? = null
        private  var listener: ObservableClaimToEpicListener? = null

        fun setMessageDispatcher(messageDispatcher: MessageDispatcher?): Builder<T> {
            this.messageDispatcher = messageDispatcher
            return this
        }

        fun setContext(context: Context?): Builder<T> {
            this.context = context
            return this
        }
        fun getContext():Context?{
            return context
        }

        fun getMessageDispatcher():MessageDispatcher? {
            return messageDispatcher
        }


        fun setListener(listener: ObservableClaimToEpicListener?): Builder<T> {
            this.listener = listener
            return this
        }

        fun getListener(): ObservableClaimToEpicListener? {
            return listener
        }




        /**
         * The dispatcher and the listener are required, and a missing one yields null rather than
         * an exception. The context is optional, but without it no speed tests run.
         */
        fun build(): ClaimControl<T>? {
            return if (messageDispatcher == null || listener == null)
               null
            else
                ClaimControl<T>(this);
        }
    }

    /**
     * The JvmName is needed because the state property already compiles to a getState() getter. On
     * the JVM this function is exposed as stateValue().
     */
    @JvmName("stateValue") fun getState() = state

    /** Leaves the queue ("eq"). */
    fun cancelQueue() = sendQueueEnquiry()
}
