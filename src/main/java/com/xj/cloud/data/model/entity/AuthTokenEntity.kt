/*
 * Pairs a token string with a payload whose iss, aud, iat and exp fields follow JWT claim names.
 */
package com.xj.cloud.data.model.entity

data class AuthTokenEntity(
    var token: String = "",
    var payload:AuthPayload,
) {
    /**
     * Every payload field has a default, but the outer entity requires a payload.
     */
    data class AuthPayload(
        var iss: String = "",
        var aud: String = "",
        var iat: Int = 0,
        var exp: Int = 0,
        var customer: String = "",
        var type: String = "",
        var user: String = "",
        var queue: String = "",
        var session: String = ""
    )
}
