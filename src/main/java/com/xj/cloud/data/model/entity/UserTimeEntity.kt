/*
 * Holds a single integer field, expire_in, and has no other fields or behaviour.
 */
package com.xj.cloud.data.model.entity

data class UserTimeEntity(
    var expire_in: Int
)
