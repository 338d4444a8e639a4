/*
 * Holds the integer codes 3001 to 3999 and the several names that callers read them by. Each code
 * sits in a mutable var, and every alias below is a getter or function that reads that var on each
 * access. Reassigning code3004 at run time therefore changes queueFailure, QUEUE_FAIL and
 * claimErrorCode() together.
 */
package com.veltetro.movingrtc.constants.claim

/*
 * codes from 3000 to 3999
 */

object ClaimToEpicPrivateCode {

    var code3001: Int = 3001
    var code3002: Int = 3002
    var code3005: Int = 3005
    var code3003: Int = 3003
    var code3006: Int = 3006
    var code3007: Int = 3007

    var code3004: Int = 3004
    var code3005Second: Int = 3005

    var code3999: Int = 3999

    // The names its callers use (Epic: camelCase, EpicToMovingSDKImpl: UPPER_SNAKE, the controls: xxxCode()); one code per event
    val claimSuccess: Int get() = code3001
    val START_GAME_DATA: Int get() = code3001
    fun claimSuccessCode(): Int = code3001
    val inTheQueue: Int get() = code3002
    val IN_THE_QUEUE: Int get() = code3002
    fun queueUpdateCode(): Int = code3002
    val startTokenFailed: Int get() = code3003
    val START_TOKEN_FAIL: Int get() = code3003
    fun tryStartGameErrorCode(): Int = code3003
    val queueFailure: Int get() = code3004
    val QUEUE_FAIL: Int get() = code3004
    fun claimErrorCode(): Int = code3004
    val localSpeedMeasurementResults: Int get() = code3005
    val GET_DATACENTER_LIST: Int get() = code3005
    fun datacenterListCode(): Int = code3005
    val latestSpeedMeasurementResults: Int get() = code3006
    val GET_DATACENTER_RESULT: Int get() = code3006
    fun speedTestSuccessCode(): Int = code3006
    val speedMeasurementFailed: Int get() = code3007
    val GET_DATACENTER_FAIL: Int get() = code3007
    fun speedTestFailedCode(): Int = code3007
    val otherUnknownErrors: Int get() = code3999
    fun errorCodes(): Int = code3999
    /**
     * Returns a literal rather than a var, so 3008 does not follow any reassignment of the fields
     * above.
     */
    fun tryStartGameCode(): Int = 3008
}
