package com.veltetro.movingrtc.constants.connection

/**
 * Connection codes sit in the 2000s, except code9999, which lies outside that band.
 */
object ConnectionToEpicPrivateCode {

    /**
     * These are mutable vars like the other code objects, so the numbers can be changed at
     * runtime.
     */
    var code2000: Int = 2000

    var code2001: Int = 2001

    var code2010: Int = 2010
    var code2011: Int = 2011
    var code2012: Int = 2012
    var code2013: Int = 2013
    var code2014: Int = 2014

    var code9999: Int = 9999
}
