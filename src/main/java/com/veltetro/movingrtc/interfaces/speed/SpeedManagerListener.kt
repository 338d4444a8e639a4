/*
 * Speed callbacks carrying untyped nullable lists and a nullable RTCSpeedManager.Speed; the lists'
 * element types are not fixed here.
 */
package com.veltetro.movingrtc.interfaces.speed

import com.veltetro.movingrtc.RTCSpeedManager

interface SpeedManagerListener {
    fun onSpeedList(speedtests: List<*>?) // 多条线路的测速结果数据
    fun onSpeedChanged(speed: RTCSpeedManager.Speed?) // 当前选中线路的RTT
    fun onSpeedResults(result: List<*>?) //测速轮询结果数据
}
