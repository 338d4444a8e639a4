/*
 * Holds the integer codes 2000, 2001, 2010 to 2014 and 9999, each in a mutable var. Each var is
 * read through a camelCase getter and an UPPER_SNAKE getter, so both names always return whatever
 * the var holds at that moment.
 */
package com.veltetro.movingrtc.constants.connection

object ConnectionToEpicPrivateCode {

    var code2000: Int = 2000

    var code2001: Int = 2001

    var code2010: Int = 2010
    var code2011: Int = 2011
    var code2012: Int = 2012
    var code2013: Int = 2013
    var code2014: Int = 2014

    var code9999: Int = 9999

    // The names its callers use (Epic: camelCase, EpicToMovingSDKImpl: UPPER_SNAKE, the controls: xxxCode()); one code per event
    val connectSuccess: Int get() = code2000
    val CONNECT_SUCCESS: Int get() = code2000
    val connectFailed: Int get() = code2001
    val CONNECT_FAIL: Int get() = code2001
    val authTokenSuccess: Int get() = code2010
    val AUTH_TOKEN_SUCCESS: Int get() = code2010
    val authTokenFailed: Int get() = code2011
    val AUTH_TOKEN_FAIL: Int get() = code2011
    val reconnectionSuccess: Int get() = code2012
    val RECONNECTION_SUCCESS: Int get() = code2012
    val reconnectionFailed: Int get() = code2013
    val RECONNECTION_FAIL: Int get() = code2013
    val connectionError: Int get() = code2014
    val UNABLE_TO_ESTABLISH_CONNECTION: Int get() = code2014
    /**
     * DISCONNECT has no camelCase twin and maps to the 9999 field.
     */
    val DISCONNECT: Int get() = code9999
}
