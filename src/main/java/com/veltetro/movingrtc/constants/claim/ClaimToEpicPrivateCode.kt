package com.veltetro.movingrtc.constants.claim

/*
 * codes from 3000 to 3999
 */

object ClaimToEpicPrivateCode {

    /**
     * These are var, so any caller can reassign them; code that reads them sees the value last
     * assigned, not necessarily the number in the name.
     */
    var code3001: Int = 3001
    var code3002: Int = 3002
    var code3005: Int = 3005
    var code3003: Int = 3003
    var code3006: Int = 3006
    var code3007: Int = 3007

    var code3004: Int = 3004
    /**
     * Starts with the same value as code3005, so a receiver cannot tell the two apart by value
     * alone.
     */
    var code3005Second: Int = 3005

    var code3999: Int = 3999
}
