/*
 * Records a device id, an xbox id and a count, all starting at 0.
 */
package com.veltetro.movingrtc.bean

class XboxOperation : BaseBean() {
    var deviceId: Int = 0
    var xboxId: Int = 0
    var count: Int = 0
    override fun toString(): String {
        return "XboxOperation(deviceId=$deviceId, xboxId=$xboxId, count=$count)"
    }


}
