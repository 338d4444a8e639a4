/*
 * Declares three read-only string fields, each set to an empty string, on top of BaseBean.
 */
package com.veltetro.movingrtc.bean

class RelayResponse : BaseBean() {
    val from: String = ""
    val to: String = ""
    val data: String = ""
}
