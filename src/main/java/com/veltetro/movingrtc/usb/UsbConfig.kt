/*
 * Finds active USB devices by listing sysfs under /sys/bus/usb/devices, reads each device's
 * vendor, product and name files through shell commands, and reports for each device whether it
 * passes a controller check. confirmHandleType does this work in a coroutine on the Default
 * dispatcher. executeAdbCommand lists the directory, parseDeviceList removes unwanted entries,
 * isActiveDevice keeps only devices that have descriptor files, and checkHandleSupport judges each
 * remaining device. The callback runs once per kept device on a background thread, and does not
 * run at all when no device is found.
 */
package com.veltetro.movingrtc.usb

import android.util.Log

import com.veltetro.movingrtc.utils.LogUtil

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UsbConfig {

    private val tag = "UsbConfig"
    private val scope = CoroutineScope(Dispatchers.Default)
    fun isActiveDevice(device: String): Boolean {
        val deviceDir = File("/sys/bus/usb/devices/$device")
        if (!deviceDir.exists()) return false

        // 检查是否有有效的描述符文件
        val descriptors = deviceDir.listFiles() ?: return false
        // A device counts as active if any one of its product, manufacturer or serial files
        // exists.
        return descriptors.any { it.name in listOf("product", "manufacturer", "serial")}
    }

    fun confirmHandleType(block:(Boolean)->(Unit)){

        scope.launch {
            try {
                val usbOutput: String =
                    executeAdbCommand("ls /sys/bus/usb/devices/", delimiter = " ,")
                LogUtil.logDebug(tag, "usb = $usbOutput")
                // 如果输出为空，直接返回
                if (usbOutput.isEmpty()) {
                    // Returning here means the callback is never called.
                    return@launch
                }
                // 解析设备列表
                val devices: List<String> = parseDeviceList(usbOutput)
                LogUtil.logDebug(tag, "devices = $devices")
                val selectDevices = devices.filter { isActiveDevice(it) }
                if (selectDevices.isEmpty()) {
                    LogUtil.logError(tag, "没有找到正在使用的设备，修复失败")
                    return@launch
                }
                // 每个设备各回调一次结果
                selectDevices.forEach {
                    LogUtil.logDebug(tag, "it = $it")
                    // Each read runs cat through Runtime.exec. A missing file gives an empty
                    // string on stdout, which simply fails the equality tests in
                    // checkHandleSupport.
                    val usbVid = executeAdbCommand("cat /sys/bus/usb/devices/$it/idVendor")
                    val usbPid = executeAdbCommand("cat /sys/bus/usb/devices/$it/idProduct")
                    val product = executeAdbCommand("cat /sys/bus/usb/devices/$it/product")
                    val manufacturer = executeAdbCommand("cat /sys/bus/usb/devices/$it/manufacturer")
                    // For "1-1.2", toUsbPort returns "usb1".
                    val usbPort = toUsbPort(it)
                    val handleSupport = checkHandleSupport(
                        usbVid,
                        usbPid,
                        product,
                        manufacturer,
                        it,
                        usbPort,
                        true
                    )
                    if (!handleSupport) {
                        LogUtil.logDebug(tag, "手柄设置失败：$it")
                        block.invoke(false)
                    } else {
                        block.invoke(true)
                    }
                }

            } catch (e: Exception) {
                // Any exception, including a failure partway through the device loop, reports
                // true, the same result as a supported device.
                block.invoke(true)
            }

        }
    }

    /**
     * Runs the command through Runtime.exec without a shell, so pipes and redirection are not
     * interpreted. Only stdout is read. IO and interrupt errors are logged, and whatever text was
     * collected before the error is returned.
     */
    fun executeAdbCommand(command: String, delimiter: String = ""): String {
        val stringBuilder = StringBuilder()
        try {
            val process = Runtime.getRuntime().exec(command)
            val inputStream = process.inputStream
            inputStream.use {
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    reader.forEachLine {
                        println(it)
                        stringBuilder.append(it).append(delimiter)
                    }
                }
            }
            process.waitFor()
        } catch (e: IOException) {
            logException(e)
        } catch (e: InterruptedException) {
            logException(e)
        }
        // With the default empty delimiter, lines are joined with no separator, so a one-line
        // sysfs file reads back as its bare value.
        return stringBuilder.toString().removeSuffix(delimiter)
    }

    fun toUsbPort(device: String): String {
        // 获取设备号的部分
        val parts = device.split("-")

        // Keeps the text before the first dash: "2-1.4" splits into ["2", "1.4"] and gives "usb2".
        // A name with no dash gets "usb" put in front of the whole name.
        return "usb" + parts[0]
    }


    /**
     * 记录异常
     */
    fun logException(e: Exception) {
        e.printStackTrace()
        Log.e("AdbCommand", "执行命令出错: ${e.message}")
    }

    fun parseDeviceList(usbDevices: String): List<String> {

        // The input "1-0:1.0 ,1-1 ,usb1" splits and trims to ["1-0:1.0", "1-1", "usb1"]. Names
        // containing a colon and names starting with usb are dropped, which leaves ["1-1"].
        return usbDevices.split(",").map { it.trim() }.filter {
            it.isNotEmpty() && !it.contains(":") && !it.startsWith("usb")
        }
    }

    /**
     * 是否支持手柄设置
     */
    suspend fun checkHandleSupport(
        usbVid: String,
        usbPid: String,
        product: String,
        manufacturer: String,
        device: String,
        usbPort: String,
        handleMode:Boolean = false
    ): Boolean {
        // The result defaults to supported. Only one vendor, product and name combination whose
        // manufacturer contains SHANWAN is rejected.
        var result = true
        LogUtil.logError(
            tag,
            "usbVid  " + usbVid + "  usbPid " + usbPid + " product  " + product + " manufacturer " + manufacturer + " usbPort " + usbPort + " "
        )

        if (usbVid == "045e" && usbPid == "028e" && product == "Controller") {
            if (manufacturer.contains("SHANWAN")) {
                result = false
                LogUtil.logError(tag, "黑色手柄不支持振动")
            }
        }
        return result
    }
}
