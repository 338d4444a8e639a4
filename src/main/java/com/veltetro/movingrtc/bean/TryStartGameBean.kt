/*
 * Holds the reply to a trial-play start request: queue position, token, in-use flag, wait time and
 * assigned server. fromJson builds it from a JSONObject.
 */
package com.veltetro.movingrtc.bean

import org.json.JSONObject

/**
 * 试玩游戏时返回信息 包含排队信息，使用状态等
 *
 */
class TryStartGameBean: BaseBean() {
    var queuePosition: Int = 0

    var sdkToken: String? = null

    //当前是否被占用
    var isInUse: Boolean = false

    //被占用时的预计等待时间
    var estimatedWaitTime: Int = 0

    // 分配到的服务器ID
    var serverId: Long = -1

    companion object {
        /**
         * Returns null only when json is null. Missing keys fall back to the opt* defaults. Any
         * exception is swallowed, and the bean is returned as far as it was filled.
         */
        fun fromJson(json: JSONObject?): TryStartGameBean? {
            json ?: return null
            var bean: TryStartGameBean? = null
            try {
                bean = TryStartGameBean()
                bean.queuePosition = json.optInt("queuePosition")
                bean.sdkToken = json.optString("sdkToken")
                bean.isInUse = json.optBoolean("isInUse")
                bean.estimatedWaitTime = json.optInt("estimatedWaitTime")
                // The -1 default matches the field's "not assigned" value.
                bean.serverId = json.optLong("serverId", -1)
            } catch (ignore: Exception) {
            }
            return bean
        }
    }
}
