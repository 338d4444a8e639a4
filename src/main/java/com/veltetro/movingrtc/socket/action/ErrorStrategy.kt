/*
 * Fills an error response with details of the request it answers, then removes that request from
 * MessageScripAction's pending map. The request is looked up first by sequence number. Failing
 * that, the code falls back to MessageBean's table, keyed by function name.
 */
package com.veltetro.movingrtc.socket.action

import com.veltetro.movingrtc.bean.ErrorResponse
import com.veltetro.movingrtc.interfaces.socket.strategy.ResponseStrategy
import com.veltetro.movingrtc.socket.data.MessageBean
import com.veltetro.movingrtc.socket.data.MessageScripAction
import com.veltetro.movingrtc.socket.data.ModuleType
import com.veltetro.movingrtc.socket.websocket.config.ResponseFactory
import com.veltetro.movingrtc.utils.LogUtil

class ErrorStrategy<T> : ResponseStrategy<T> {
    override fun applyStrategy(object1: Any?): Any? {
        // Requires MessageScripAction.instance and its messageMap to be non-null, and object1 to
        // be an ErrorResponse; otherwise this throws.
        val messageMap = MessageScripAction.instance?.messageMap!!
        val errorResponse = object1 as ErrorResponse
        val sequenceNumber = errorResponse.sequenceNumber
        var functionName = errorResponse.functionName ?: ""
        val actualMessage = messageMap[sequenceNumber.toString()]
        if (actualMessage != null) {
            errorResponse.moduleType = actualMessage.belongTo
            // Switching the key to the sequence string makes the remove below delete the matched
            // entry; for example, sequenceNumber 42 with an entry under "42" removes "42".
            functionName = sequenceNumber.toString()
            errorResponse.messageScrip_actualMessage = actualMessage.actualMessage
            errorResponse.messageScrip_messageName = actualMessage.messageName
            errorResponse.messageScrip_subAttriName = actualMessage.subAttriName
        } else {
            val messageBean2 = MessageBean.findBean(functionName)
            errorResponse.moduleType = messageBean2?.moduleAffiliation
            // When no bean exists for the function name, the messageScrip fields stay untouched
            // and the module becomes GLAMORGAN_CLASS.
            if (errorResponse.moduleType == null) {
                errorResponse.moduleType = ModuleType.GLAMORGAN_CLASS
            } else {
                // All three fields receive the bean's messageName, and the bean is looked up again
                // for each one.
                errorResponse.messageScrip_actualMessage =
                    MessageBean.findBean(functionName)?.messageName.toString()
                errorResponse.messageScrip_messageName =
                    MessageBean.findBean(functionName)?.messageName.toString()
                errorResponse.messageScrip_subAttriName =
                    MessageBean.findBean(functionName)?.messageName.toString()
            }
        }
        // When no sequence entry matched, this removes any entry stored under the function name
        // instead.
        messageMap.remove(functionName)
        if (MessageScripAction.instance?.messageMap != null) {
            val map = MessageScripAction.instance?.messageMap!!
            ResponseFactory.recycleMap(map)
        }
        LogUtil.logError(MessageScripAction.className, " 错误消息 errorResponse : $errorResponse")
        return object1
    }
}
