/*
 * Parses the auth-token JSON into a customer id and a user id.
 */
package com.veltetro.movingrtc.bean

import org.json.JSONObject

class AuthTokenBean : BaseBean() {
    var customerId: Int = 0
    var userId: String = ""

    companion object {
        /**
         * Returns null only for null input. Missing keys leave customerId at 0 and userId empty,
         * and userId is read from the key "user".
         */
        fun parse(jsonObject: JSONObject?): AuthTokenBean? {
            if (jsonObject == null) return null
            val bean = AuthTokenBean()
            try {
                bean.customerId = jsonObject.optInt("customerId", 0)
                bean.userId = jsonObject.optString("user", "")
            } catch (e: Exception) {
            }
            return bean
        }
    }
}
