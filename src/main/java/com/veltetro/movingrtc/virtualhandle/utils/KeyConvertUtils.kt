/*
 * Declares a class with an empty companion object and no other members.
 */
package com.veltetro.movingrtc.virtualhandle.utils

class KeyConvertUtils {
    companion object {

    }
}
