/*
 * Holds a token string and a nested payload with three integer fields: expire_in, last_deadline
 * and deadline.
 */
package com.xj.cloud.data.model.entity

data class ReNewTokenEntity(
    var token: String = "",
    var payload: ReNewPayload
) {
    data class ReNewPayload(
        var expire_in: Int,
        var last_deadline: Int,
        var deadline: Int,
    )
}
