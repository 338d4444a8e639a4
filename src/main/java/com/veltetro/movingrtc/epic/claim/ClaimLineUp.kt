/*
 * Turns try-start and queue replies into callbacks on the given IClaimLineUp. A waiting claim gets
 * onClaimStart with queue JSON, and an assigned server gets onClaimFinish with its serverId. The
 * last try-start bean is kept so that a later start message can fill in its serverId.
 */
package com.veltetro.movingrtc.epic.claim

import com.veltetro.movingrtc.bean.TryStartGameBean
import com.veltetro.movingrtc.interfaces.claim.IClaimLineUp
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.utils.LogUtil
import org.json.JSONObject

internal class ClaimLineUp( callback : IClaimLineUp<Any>?) {

    private val className = ClaimControl::class.java.name
    private var listener: IClaimLineUp<Any>? = null
    private var tryStartGameBean: TryStartGameBean? = null
    private var jsonObject: JSONObject? = null

    init {
        if (callback != null)
            this.listener = callback
    }


    fun notifyServerId(serverId: Long) {
        listener?.onClaimFinish(serverId)
    }

    //handle try start data
    fun handleTryStartData(data: String){
        this.jsonObject = JSONObject(data)
        tryStartGameBean?.serverId = jsonObject?.optLong("serverId")!!
        // Finishes only while a bean is stored, so before any try-start or after clear this does
        // nothing. A missing serverId reads as 0.
        tryStartGameBean?.let { listener?.onClaimFinish(it.serverId) }
    }

    fun clear() {
        tryStartGameBean = null
        jsonObject = null
    }

    //handle qu
    fun handleQueueUpdate(messageConsumer: MessageConsumer) {
        this.jsonObject = JSONObject(messageConsumer.data)
        LogUtil.logDebug(className,"jSONObject ${jsonObject}")
        jsonObject?.let { notifyJson(it) }
    }


    fun notifyJson(json: JSONObject) {
        listener?.onClaimStart(json)
    }
    //handle try start game
        fun handleTryStartGame(tryStartGameBean: TryStartGameBean) {
        this.tryStartGameBean = tryStartGameBean
            // With serverId -1 or a server in use, the queue data is reported instead, for example
            // {"position":3,"estimatedWaitTime":60}.
            if(tryStartGameBean.serverId != -1L && !tryStartGameBean.isInUse) {
                notifyServerId(tryStartGameBean.serverId)
            }else{
                val jsonObject: JSONObject = JSONObject()
                jsonObject.put("position", tryStartGameBean.queuePosition)
                jsonObject.put("estimatedWaitTime", tryStartGameBean.estimatedWaitTime)
                notifyJson(jsonObject)
            }
        }



}
