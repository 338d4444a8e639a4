/*
 * Maps AudioDeviceInfo type constants to display labels and falls back to a fixed
 * unknown-microphone label for the rest.
 */
package com.veltetro.movingrtc.auido

import android.media.AudioDeviceInfo

object DeviceTypeString {

    private var typeNames: MutableMap<Int, String> = HashMap()

    init {
        typeNames[AudioDeviceInfo.TYPE_WIRED_HEADPHONES] = "有线耳机麦克风"
        // Headphones and headset share one label.
        typeNames[AudioDeviceInfo.TYPE_WIRED_HEADSET] = "有线耳机麦克风"
        typeNames[AudioDeviceInfo.TYPE_BLUETOOTH_SCO] = "蓝牙麦克风"
        typeNames[AudioDeviceInfo.TYPE_TELEPHONY] = "通话麦克风音频输入"
        typeNames[AudioDeviceInfo.TYPE_BUILTIN_MIC] = "内置麦克风"
        typeNames[AudioDeviceInfo.TYPE_FM_TUNER] = "FM收音机设备"
        typeNames[AudioDeviceInfo.TYPE_REMOTE_SUBMIX] = "虚拟混音设备"
    }

    /**
     * Any type not set in init, for example TYPE_USB_DEVICE, returns the fallback string.
     */
    fun getTypeName(bleType: Int): String {
        return if (typeNames[bleType] != null) typeNames[bleType].toString() else "未知麦克风"
    }

}
