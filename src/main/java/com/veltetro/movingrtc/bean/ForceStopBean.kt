/*
 * Parses a forced-stop notice into a numeric code and a reason string.
 */
package com.veltetro.movingrtc.bean

import org.json.JSONObject

class ForceStopBean : BaseBean() {
    var code = 0
    var reason = ""

    override fun toString(): String {
        return "ForceStopBean(code=$code, reason='$reason')"
    }

    companion object {
        /**
         * Returns null only for null input. An absent "code" gives 0 and an absent "reason" gives
         * an empty string.
         */
        fun parse(jsonObject: JSONObject?): ForceStopBean? {
            if (jsonObject == null) return null
            var bean: ForceStopBean? = null
            try {
                bean = ForceStopBean()
                bean.code = jsonObject.optInt("code")
                bean.reason = jsonObject.optString("reason")
            } catch (e: Exception) {
            }
            return bean
        }
    }
}
