package com.veltetro.movingrtc.bean

import com.veltetro.movingrtc.socket.data.ModuleType

/**
 * Numeric fields default to 0 and the MessageScrip_ strings to empty. Only functionName, errorInfo
 * and moduleType can print as null in toString.
 */
class ErrorResponse : BaseBean() {
    var sequenceNumber = 0
    var functionName: String? = null
    var errorCode = 0
    var errorInfo : String? = null
    var moduleType: ModuleType? = null
    var MessageScrip_messageName = ""
    var MessageScrip_subAttriName = ""
    var MessageScrip_actualMessage = ""

    override fun toString(): String {
        return "ErrorResponse(sequenceNumber=$sequenceNumber, functionName=$functionName, errorCode=$errorCode, errorInfo=$errorInfo, moduleType=$moduleType, MessageScrip_messageName='$MessageScrip_messageName', MessageScrip_subAttriName='$MessageScrip_subAttriName', MessageScrip_actualMessage='$MessageScrip_actualMessage')"
    }
}
