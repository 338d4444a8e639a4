/*
 * Holds one audio input's description as filled by AudioDevicesAction. The defaults remain for
 * values that are not copied, such as address below API 28.
 */
package com.veltetro.movingrtc.bean

import java.util.Arrays

class AudioDevicesBean : BaseBean() {
    var productName: String = ""
    var deviceType: String = ""
    var address: String = ""
    var id: Int = 0
    var sampleRates: IntArray? = null
    var channelCounts: IntArray? = null

    /**
     * Arrays print by content, and a null array prints as null.
     */
    override fun toString(): String {
        return "AudioDevicesBean(productName='$productName', deviceType='$deviceType', address='$address', id=$id, sampleRates=${
            sampleRates?.let {
                Arrays.toString(it)
            }
        }, channelCounts=${channelCounts?.let { Arrays.toString(it) }})"
    }
}
