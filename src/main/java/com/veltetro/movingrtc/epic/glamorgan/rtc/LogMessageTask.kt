/*
 * Passes one message, its severity and a file name to the control's data storage; does nothing
 * when that storage is null.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import org.webrtc.Logging

class LogMessageTask(private val control: TYRtcControl, private val info: String, private val level: Logging.Severity, private val file: String) {
    fun run() {
        control.rtcDataStorage?.logToFile(info, level, file)
    }

}
