/*
 * Plain holder for an error reply: sequence number, function name, error code and text, module
 * type, and three message-script strings. It has no parsing of its own, and toString prints every
 * field.
 */
package com.veltetro.movingrtc.bean

import com.veltetro.movingrtc.socket.data.ModuleType

class ErrorResponse : BaseBean() {
    var sequenceNumber = 0
    var functionName: String? = null
    var errorCode = 0
    var errorInfo : String? = null
    var moduleType: ModuleType? = null
    var messageScrip_messageName = ""
    var messageScrip_subAttriName = ""
    var messageScrip_actualMessage = ""

    override fun toString(): String {
        return "ErrorResponse(sequenceNumber=$sequenceNumber, functionName=$functionName, errorCode=$errorCode, errorInfo=$errorInfo, moduleType=$moduleType, MessageScrip_messageName='$messageScrip_messageName', MessageScrip_subAttriName='$messageScrip_subAttriName', MessageScrip_actualMessage='$messageScrip_actualMessage')"
    }
}
