/*
 * Singleton front end that sends each message to Logcat and, while enabled, to a file named
 * sdkLog.txt through LogFileStorageUtil. Until init runs, fileStorage is null and file output is
 * skipped without error. Each stored entry gets a timestamp, tag and message and then passes
 * through the storage's buffered write(). Entries are queued in separate IO coroutines.
 */
package com.veltetro.movingrtc.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LogUtil {
    /**
     * Starts true, but nothing reaches the file before init creates fileStorage.
     */
    private var enabled = true
    private var defaultTag = "MyLog"
    private var dateFormat: SimpleDateFormat? = null
    private var fileStorage: LogFileStorageUtil? = null
    private val scope = CoroutineScope(Dispatchers.IO)
    private var appContext:Context? = null
    fun getEnabled():Boolean{ return enabled}
    val isEnabled: Boolean get() = enabled

    /** Short form of logError(tag, msg). */
    @JvmStatic
    fun e(tag: String, msg: String) = logError(tag, msg)

    /** logError under the default tag. */
    @JvmStatic
    fun logErrorDefaultTag(msg: String) = logError(msg)

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        Log.d(tag, msg)
        if (enabled) {
            writeToStorage(tag, msg)
        }
    }

    @JvmStatic
    fun logError(msg: String) {
        logError(defaultTag, msg)
    }

    @JvmStatic
    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
        if (enabled) {
            writeToStorage(tag, msg)
        }
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        Log.i(tag, msg)
        if (enabled) {
            writeToStorage(tag, msg)
        }
    }

    @JvmStatic
    fun init(enable: Boolean, context: Context) {
        enabled = enable
        appContext = context
        if (fileStorage == null) {
            // Storage is created only on the first call; later calls change only enabled and
            // appContext.
            fileStorage = LogFileStorageUtil("sdkLog.txt", context.applicationContext)
        }
    }

    @JvmStatic
    fun logWarning(tag: String, msg: String) {
        Log.w(tag, msg)
        if (enabled) {
            writeToStorage(tag, msg)
        }
    }

    /**
     * Synchronized because a SimpleDateFormat instance is not safe to share across threads, and
     * one lazily built instance is reused.
     */
    @SuppressLint("SimpleDateFormat")
    @Synchronized
    private fun formatTimestamp(): String? {
        if (dateFormat == null) {
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
        }
        val messageTime = dateFormat?.format(Date())

        return messageTime
    }

    fun flushFileStorage() {
        // Delegates to flushIfNeeded, which writes the buffer only when it holds more than one
        // character.
        fileStorage?.flushIfNeeded()
    }

    fun writeToStorage(tag: String, msg: String) {
        // Each entry runs in its own coroutine on the multi-threaded IO dispatcher, so entries
        // logged close together may reach the buffer out of order.
        scope.launch(Dispatchers.IO) {
            fileStorage?.write("time："+ formatTimestamp() +" tag："+tag +" msg："+ msg + " \n" )
        }
    }

}
