/*
 * Pairs a token string with a payload holding an integer expire_in and a string queue_id.
 */
package com.xj.cloud.data.model.entity

data class StartTokenEntity(
    var token: String = "",
    var payload: StartPayload
) {
    data class StartPayload(var expire_in: Int, var queue_id: String)
}
