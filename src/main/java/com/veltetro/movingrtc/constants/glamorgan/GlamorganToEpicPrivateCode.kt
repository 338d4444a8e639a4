package com.veltetro.movingrtc.constants.glamorgan

/*
 * codes from 4000 to 4999
 */

object GlamorganToEpicPrivateCode {

    /**
     * Codes are grouped in blocks of ten: 4001 and 4002, then 4010 to 4103 by tens.
     */
    var code4001: Int = 4001
    var code4002: Int = 4002
    var code4010: Int = 4010
    var code4011: Int = 4011
    var code4012: Int = 4012
    var code4020: Int = 4020
    var code4021: Int = 4021
    var code4030: Int = 4030
    var code4031: Int = 4031

    var code4040: Int = 4040
    var code4041: Int = 4041
    var code4042: Int = 4042
    var code4043: Int = 4043
    var code4044: Int = 4044
    var code4045: Int = 4045
    var code4046: Int = 4046

    var code4050: Int = 4050
    var code4051: Int = 4051
    var code4052: Int = 4052
    var code4053: Int = 4053
    var code4054: Int = 4054

    var code4060: Int = 4060
    var code4061: Int = 4061
    var code4062: Int = 4062
    var code4063: Int = 4063
    var code4064: Int = 4064

    var code4070: Int = 4070
    var code4071: Int = 4071
    var code4072: Int = 4072
    var code4073: Int = 4073
    var code4074: Int = 4074
    var code4075: Int = 4075
    var code4076: Int = 4076

    var code4080: Int = 4080
    var code4081: Int = 4081
    var code4082: Int = 4082

    var code4090: Int = 4090
    var code4091: Int = 4091
    var code4092: Int = 4092
    var code4093: Int = 4093
    var code4094: Int = 4094

    var code4100: Int = 4100
    var code4101: Int = 4101
    var code4102: Int = 4102
    var code4103: Int = 4103


    /**
     * This is the top of the 4000-4999 band stated above.
     */
    var code4999: Int = 4999
}
