/*
 * Marks a successful response with its source and its module. It uses the pending request recorded
 * under the response's sequence number or, when that number is 0, under its function name. The
 * chosen key is removed from MessageScripAction's map afterwards. The method is synchronized on
 * the strategy instance.
 */
package com.veltetro.movingrtc.socket.action

import com.veltetro.movingrtc.interfaces.socket.strategy.ResponseStrategy
import com.veltetro.movingrtc.socket.data.MessageBean
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.socket.data.MessageScripAction
import com.veltetro.movingrtc.socket.websocket.config.ResponseFactory
import com.veltetro.movingrtc.socket.websocket.config.WssMessageFunctionName

class SuccessStrategy<T> : ResponseStrategy<T> {

    @Synchronized
    override fun applyStrategy(object1: Any?): Any? {

        val messageConsumer = object1 as MessageConsumer

        val messageMap = MessageScripAction.instance?.messageMap!!

        var deviceId = ""
        // A relay message must carry at least one segment; the first segment identifies the device
        // and is appended to the key.
        if (messageConsumer.isRelay == true) {
            deviceId = messageConsumer.segments?.getOrNull(0)!!
        }

        messageConsumer.messageSource = messageConsumer.functionName!!

        messageConsumer.messageId = messageConsumer.sequenceNumber

        // A sequence number of 0 keys the lookup by function name instead; for example, a relay
        // message "fn" whose first segment is "d1" uses the key "fnd1", which also becomes
        // messageSource.
        val sequenceNumber = if(messageConsumer.sequenceNumber == 0){
            if (messageConsumer.isRelay == true) {
                messageConsumer.messageSource =
                    "${messageConsumer.functionName}${deviceId}"
                "${messageConsumer.functionName}${deviceId}"
            } else {
                messageConsumer.functionName!!
            }
        }else{

            // apply returns the string itself, so a nonzero sequence such as 7 gives the key "7".
            // If an entry exists, its subAttriName picks the messageSource, and unlisted values
            // keep functionName.
            messageConsumer.sequenceNumber.toString().apply {
                if (messageMap[this] != null) {

                    when (messageMap[this]?.subAttriName) {
                        WssMessageFunctionName.glAuth -> {
                            //授权消息
                            messageConsumer.messageSource =
                                messageMap[this]?.actualMessage
                        }
                        WssMessageFunctionName.glStart -> {
                            // 开流消息
                            messageConsumer.messageSource =
                                messageMap[this]?.actualMessage
                        }
                        WssMessageFunctionName.glStop -> {
                            messageConsumer.messageSource = messageMap[this]?.subAttriName
                        }
                        // Negotiation messages get actualMessage and subAttriName joined into a
                        // single source string.
                        WssMessageFunctionName.glNegotiate -> {
                            //sdp 消息
                            messageConsumer.messageSource =
                                "${messageMap[this]?.actualMessage}${messageMap[this]?.subAttriName}"
                        }
                    }
                }
            }
        }

        // When the map has no entry, the module falls back to MessageBean's table, looked up with
        // the same key.
        messageConsumer.moduleType =
            messageMap[sequenceNumber]?.belongTo ?: MessageBean.findBean(
                sequenceNumber
            )?.moduleAffiliation

        messageMap.remove(sequenceNumber)

        if (MessageScripAction.instance?.messageMap != null) {
            val map = MessageScripAction.instance?.messageMap!!
            ResponseFactory.recycleMap(map)
        }
        return messageConsumer
    }
}
