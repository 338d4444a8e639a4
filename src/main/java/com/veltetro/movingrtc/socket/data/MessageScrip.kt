/*
 * Describes one registered message: its id (100 unless set), name, sub-attribute, owning module
 * and the resolved actualMessage string.
 */
package com.veltetro.movingrtc.socket.data

class MessageScrip {
    var messageId: Int = 100
    var messageName: String = ""
    var subAttriName: String = ""
    var belongTo: ModuleType? = null
    var actualMessage: String = ""
    override fun toString(): String {
        return "MessageScrip(messageID=$messageId, messageName='$messageName', subAttriName='$subAttriName', belongTo=$belongTo, actualMessage=$actualMessage)"
    }


}
