/*
 * Plays rumble on game controllers through each input device's own vibrator, which is looked up by
 * device id and cached. Requests are throttled per device to one per 400 ms, then run on a
 * Default-dispatcher coroutine. A failed vibrate drops that device's cached vibrator so the next
 * call looks it up again. A DeadSystemException also triggers a logcat dump to app storage, capped
 * at 7 MB and written at most once per calendar day. reset and updateDevices clear the cache and
 * throttle times, and cancel stops every cached vibrator.
 */
package com.veltetro.movingrtc.Default.xbox.vibration

import android.content.Context
import android.hardware.input.InputManager
import android.os.DeadSystemException
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import com.veltetro.movingrtc.utils.LogUtil
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GamepadVibrationHelper(private val context: Context) {
    private val tag = GamepadVibrationHelper::class.java.name
    /**
     * Fetched lazily by getVibrator when still null.
     */
    var inputManager: InputManager? = null
    private val scope = CoroutineScope(Dispatchers.Default)
    private var lastLogDate = ""
    /**
     * Synchronized because coroutines on the Default pool write it. A stored null does not end the
     * lookup, so a device without a vibrator is queried again on every call.
     */
    private val vibrators: MutableMap<Int, Vibrator?> = Collections.synchronizedMap(mutableMapOf())
    /**
     * Time in milliseconds of the last accepted request per gamepad id, set on the caller's
     * thread.
     */
    private val lastVibrateTimes = mutableMapOf<Int, Long>()
    var vibrationSupported: Boolean? = null

    private fun getVibrator(id: Int): Vibrator? {
        vibrators[id]?.let { return it }
        if (inputManager == null) {
            inputManager = context.getSystemService(Context.INPUT_SERVICE) as InputManager
        }
        // An unknown id yields no device, which leads to the null branch.
        val inputDevice = inputManager?.getInputDevice(id)
        val vibrator = if (inputDevice?.vibrator?.hasVibrator() == true) {
            inputDevice.vibrator
        } else {
            Log.e(tag, " null   ")
            null
        }
        // Stores the result even when it is null.
        vibrators[id] = vibrator
        return vibrator
    }

    /**
     * Day-level stamp, compared with the flag file to tell whether today's dump already exists.
     */
    private fun getCurrentDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    fun reset() {
        vibrators.clear()
        lastVibrateTimes.clear()
        lastLogDate = ""
        vibrationSupported = null
    }

    fun saveSystemLogOncePerDay(context: Context) {
        val externalDocDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val logDir = File(externalDocDir, "logs")
        if (!logDir.exists()) {
            logDir.mkdirs()
        }
        val logFile = File(logDir, "system_log.txt")
        val dateFlagFile = File(logDir, "log_last_date.txt")
        val crashFlagFile = File(logDir, "last_crash_flag.txt") // 崩溃标记文件
        // Returns before launching if the flag already holds today's stamp.
        if (dateFlagFile.exists()) {
            val lastDate = dateFlagFile.readText().trim()
            if (lastDate == getCurrentDate()) return
        }
        scope.launch {
            try {
                // logcat -d prints the current buffer and exits, so the read loop ends.
                val process = Runtime.getRuntime().exec("logcat -d")
                try {
                    BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                        val maxFileSize = 7 * 1024 * 1024L
                        var currentFileSize = 0L
                        PrintWriter(
                            BufferedWriter(
                                FileOutputStream(logFile).writer(Charsets.UTF_8),
                                8192
                            )
                        ).use { writer ->
                            var line: String?
                            while (reader.readLine().also { line = it } != null) {
                                // Counts UTF-8 bytes plus one for the newline: a 99-character
                                // ASCII line adds 100.
                                currentFileSize += line!!.toByteArray(Charsets.UTF_8).size + 1L
                                // Stops before writing the line that would cross the cap, keeping
                                // the file at or under 7,340,032 bytes.
                                if (currentFileSize > maxFileSize) break
                                writer.println(line)
                            }
                            writer.flush()
                        }
                    }
                } finally {
                    // Kills the logcat process even when reading or writing throws.
                    process.destroy()
                }
                // Written only after the dump finishes, so an IOException leaves the old stamp and
                // the next call tries again.
                dateFlagFile.writeText(getCurrentDate())
                crashFlagFile.writeText("crash_logged")
                LogUtil.logDebug(tag, "日志记录完成（最多7MB）：${logFile.absolutePath}")
            } catch (e: IOException) {
                LogUtil.logError(tag, "日志记录失败：${e.message}")
            }
        }
    }

    fun vibrateGamepad(gamepadId: Int, duration: Long, strength: Int) {
        val now = System.currentTimeMillis()
        // A device with no entry counts from 0, so its first request always passes. If the last
        // accepted request was at 1000, a call at 1300 is dropped and one at 1400 is accepted. The
        // time is recorded before the lookup and strength check, so a rejected request still
        // starts the 400 ms window.
        if (now - (lastVibrateTimes[gamepadId] ?: 0L) < 400) return
        lastVibrateTimes[gamepadId] = now
        scope.launch {
            try {
                val vibrator = getVibrator(gamepadId) ?: return@launch
                // Strengths outside 20..255 are dropped without vibrating.
                if (strength !in 20..255) return@launch
                // createOneShot throws for a non-positive duration, and that exception goes to the
                // catch below.
                vibrator.vibrate(VibrationEffect.createOneShot(duration, strength))
            } catch (e: Exception) {
                LogUtil.logError(tag, "系统已不可用，无法震动手柄：${e.message}")
                // Forces a fresh lookup on the next request for this gamepad.
                vibrators.remove(gamepadId)
                if (e is DeadSystemException) {
                    saveSystemLogOncePerDay(context)
                }
            }
        }
    }

    /** Input devices changed: vibrators are looked up afresh. */
    fun updateDevices() = reset()

    /** Stops every running gamepad vibration. */
    fun cancel() {
        // Iterating a synchronized map's values needs the map's own lock held by hand.
        synchronized(vibrators) {
            vibrators.values.forEach { it?.cancel() }
        }
    }
}
