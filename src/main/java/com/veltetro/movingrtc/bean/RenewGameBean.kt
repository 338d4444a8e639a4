/*
 * Holds a single integer deadline. parseRenewGame returns null for null input, and otherwise
 * returns a bean whose deadline falls back to 0 when the key is missing or not numeric.
 */
package com.veltetro.movingrtc.bean

import org.json.JSONObject

class RenewGameBean : BaseBean() {
    var deadline = 0

    companion object {
        fun parseRenewGame(result: JSONObject?): RenewGameBean? {
            if (result == null) return null
            var bean: RenewGameBean? = null
            try {
                bean = RenewGameBean()
                bean.deadline = result.optInt("deadline")
            } catch (ignored: Exception) {
            }
            return bean
        }
    }
}
