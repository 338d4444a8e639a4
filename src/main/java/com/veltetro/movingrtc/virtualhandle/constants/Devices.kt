/*
 * Pairs each of two device constants with a fixed integer deviceId.
 */
package com.veltetro.movingrtc.virtualhandle.constants

enum class Devices(val deviceId: Int) {
    D1(9998),
    D2(9999);
}
