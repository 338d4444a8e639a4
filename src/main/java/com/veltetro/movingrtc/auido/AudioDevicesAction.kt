/*
 * Lists the device's audio inputs of a fixed set of kinds and turns each one into an
 * AudioDevicesBean for callers. getDeviceBeans calls filterInputDevices with the stored context.
 * For each device it keeps, it copies the name, a readable type label from DeviceTypeString, the
 * id, the sample rates and the channel counts into a bean, and logs the same values. Both lists
 * are rebuilt on every call, so the result shows only the inputs attached at that moment.
 */
package com.veltetro.movingrtc.auido

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import com.veltetro.movingrtc.bean.AudioDevicesBean
import java.util.Arrays

class AudioDevicesAction(var context: Context) {

    private val TAG = AudioDevicesAction::class.java.name


    /**
     * Holds the last filtered device list, which each getDeviceBeans call overwrites.
     */
    private  var devices: List<AudioDeviceInfo>? = null

    private var deviceBeans: MutableList<AudioDevicesBean>? = null

    /**
     * Returns a fresh list on each call. The non-null assertion at the end holds because the list
     * is assigned at the top.
     */
    fun getDeviceBeans(): List<AudioDevicesBean> {

        deviceBeans = mutableListOf()
        devices = filterInputDevices(context);
        devices?.forEach { deviceInfo ->

            val audioDevicesBean = AudioDevicesBean().apply {
                productName = deviceInfo.productName.toString()
                // Kinds missing from the DeviceTypeString table, such as TYPE_USB_DEVICE or
                // TYPE_BLUETOOTH_A2DP, get its fallback label.
                deviceType = DeviceTypeString.getTypeName(deviceInfo.type)
                id = deviceInfo.id
                sampleRates = deviceInfo.sampleRates
                channelCounts = deviceInfo.channelCounts
            }

            Log.e(TAG, " 产品名称  " + deviceInfo.productName)
            Log.e(TAG, " 设备类型  " + DeviceTypeString.getTypeName(deviceInfo.type))
            // AudioDeviceInfo has an address only from API 28, so below that the bean keeps its
            // empty default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                audioDevicesBean.address = deviceInfo.address
                Log.e(TAG, " 产品位置  " + deviceInfo.address)
            }
            Log.e(TAG, " 产品id  " + deviceInfo.id)
            Log.e(TAG, " 采样率  " + Arrays.toString(deviceInfo.sampleRates))
            Log.e(TAG, " 支持Channel数量  " + Arrays.toString(deviceInfo.channelCounts))
            deviceBeans?.add(audioDevicesBean)

        }
        return deviceBeans!!
    }


    /**
     * 获取输入设备
     */
    fun filterInputDevices(context: Context): MutableList<AudioDeviceInfo> {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val AudioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
        val filteredDevices = mutableListOf<AudioDeviceInfo>()
        // Keeps only the six listed types and drops inputs of any other type, for example
        // TYPE_TELEPHONY. If none match, an empty list is returned.
        AudioDeviceInfos.forEach { device ->
            if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                device.type == AudioDeviceInfo.TYPE_USB_DEVICE ||
                device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                device.type == AudioDeviceInfo.TYPE_BUILTIN_MIC
            ) {
                // 输入设备过滤
                filteredDevices.add(device)
            }


        }
        return filteredDevices
    }

}
