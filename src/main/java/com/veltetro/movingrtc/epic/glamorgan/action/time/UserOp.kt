/*
 * An operation name paired with its recorded epoch-millisecond time.
 */
package com.veltetro.movingrtc.epic.glamorgan.action.time

data class UserOp(val op: String, val timestamp: Long)
