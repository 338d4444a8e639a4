/*
 * Reacts to USB attach and detach broadcasts by logging the device name and invoking one optional
 * UsbManagerEventHandle. Both events trigger the same onUsbEvent call. The handler is therefore
 * not told which event happened or which device was involved, and must query that state itself.
 */
package com.veltetro.movingrtc.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.veltetro.movingrtc.utils.LogUtil

open class UsbManagerReceiver : BroadcastReceiver() {

    interface UsbManagerEventHandle {
        fun onUsbEvent()
    }

    @JvmField
    val tag = UsbManagerReceiver::class.java.name

    /**
     * Holds at most one handler; setEventHandle replaces any earlier one, and while it is null,
     * events are only logged.
     */
    @JvmField
    var eventHandle: UsbManagerEventHandle? = null

    fun setEventHandle(usbManagerEventHandle: UsbManagerEventHandle) {
        eventHandle = usbManagerEventHandle
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        usbManager.deviceList
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) { // usb设备插入
            val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
            // A broadcast without an EXTRA_DEVICE parcel is ignored entirely, neither logged nor
            // forwarded.
            if (device != null) {
                LogUtil.logDebug(
                    tag,
                    "PeripheralInputPaaS USB Device Attached: " + device.deviceName
                )
                eventHandle?.onUsbEvent()
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) { // usb设备拔出
            val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
            if (device != null) {
                LogUtil.logDebug(
                    tag,
                    "PeripheralInputPaaS USB Device disconnect: " + device.deviceName
                )
                eventHandle?.onUsbEvent()
            }
        }
    }

}
