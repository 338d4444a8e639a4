/*
 * Only holds a log tag taken from the class's simple name.
 */
package com.veltetro.movingrtc

class RtcManager {

    companion object {
        val TAG: String = RtcManager::class.java.simpleName
    }


}
