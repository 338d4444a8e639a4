/*
 * Keeps a text log file under the app's external Documents/logs folder and does all file work on
 * an IO coroutine scope. Text from write() collects in an in-memory StringBuffer and is appended
 * to the file once it reaches 400 characters, or when flushIfNeeded finds more than one character
 * waiting. writeLog and writeBuffer skip that buffer and append directly. Every buffer and file
 * step runs under the single lock object, so coroutines do not interleave their output. The file
 * is resolved lazily on first use and is truncated by clearLog.
 */
package com.veltetro.movingrtc.utils

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LogFileStorageUtil(
    private var logFileName: String,
    private var context: Context
) {
    private var logFile: File? = null
    private val tag = LogFileStorageUtil::class.java.name
    private val logDirName = "logs"
    /**
     * Size limit in bytes, checked before each append: 8 * 1024 * 1024 = 8,388,608. It can be read
     * from outside but is set only here.
     */
    var maxFileSize: Long = 8 * 1024 * 1024 // 8MB
        private set
    private var scope = CoroutineScope(Dispatchers.IO)
    private val lock = Any()
    /**
     * Shared by write() and flushBufferNow(); it is read or reset only while lock is held.
     */
    private var buffer = StringBuffer()
    private val maxBufferSize = 400 // 缓冲区达到400字符时刷入
    /**
     * A flush needs length > 1, so a buffer holding exactly one character stays in memory.
     */
    private val flushThreshold = 1 // flushIfNeeded 时缓冲区超过该长度才刷入


    fun clearLog() {
        scope.launch {
            synchronized(lock) {
                // Resolves the path again instead of using the logFile field; opening FileWriter
                // with append=false truncates the file to zero length.
                val logFile = ensureLogFile()
                if (logFile.exists()) {
                    try {
                        val writer = FileWriter(logFile, false)
                        writer.write("")
                        writer.close()
                    } catch (e: IOException) {
                        LogUtil.logError(tag, "Failed to clear log file content$e")
                    }
                }
            }
        }
    }

    fun flushBufferToFile() {
        scope.launch { flushBufferNow() }
    }

    /**
     * Takes lock itself; JVM monitors are reentrant, so write() can call this while already
     * holding lock.
     */
    private fun flushBufferNow() {
        synchronized(lock) {
            if (logFile == null) {
                logFile = ensureLogFile()
            }
            var bufferedWriter: BufferedWriter? = null
            try {
                // 确保文件存在且可写
                if (!logFile!!.exists()) {
                    logFile!!.createNewFile()
                }
                if (logFile!!.length() > maxFileSize) {
                    clearLog()
                }
                bufferedWriter = BufferedWriter(
                    FileWriter(logFile, true),
                    1024  // 设置内部缓冲区大小为1KB
                )
                bufferedWriter.write(buffer.toString())
                // One line separator is added per flushed batch, not per message, so several
                // buffered messages share a single trailing newline.
                bufferedWriter.newLine()
                bufferedWriter.flush()
                // The buffer is emptied only after its text was written.
                buffer.setLength(0)
            } catch (e: Exception) {
                Log.e(tag, "Failed to flush log buffer", e)
            } finally {
                // 确保资源释放
                try {
                    bufferedWriter?.close()
                } catch (ioEx: IOException) {}
            }

        }
    }

    /**
     * Resolves to <external files dir>/Documents/logs/<logFileName>, creating the logs folder if
     * it is absent.
     */
    private fun ensureLogFile(): File {
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val logDir = File(folder, logDirName)

        if (!logDir.exists()) {
            logDir.mkdirs()
        }

        return File(logDir, logFileName)
    }

    /**
     * Only the length check runs under lock here; the flush itself runs later in its own
     * coroutine.
     */
    fun flushIfNeeded() {
        synchronized(lock) {
            if (buffer.length > flushThreshold) {
                flushBufferToFile()
            }
        }
    }


    fun write(message: String) {
        scope.launch {
            synchronized(lock) {
                try {
                    buffer.append(message)
                    // With 150-character messages, the third append brings the length to 450,
                    // which is at least 400, so the buffer is written out.
                    if (buffer.length >= maxBufferSize) {
                        // The flush runs here while this lock is held, so the buffer is empty
                        // when the next check runs unless the write failed.
                        flushBufferNow()
                    }

                    // Text is kept after a failed flush, so this drops it once it reaches 4000
                    // characters (400 * 10).
                    if (buffer.length >= maxBufferSize * 10) { // 防止无限增长
                        buffer.setLength(0)
                    }
                }catch (e:Exception){
                    // Any exception during append or flush discards the buffered text.
                    buffer.setLength(0)
                }
            }
        }
    }

    /**
     * Bypasses the buffer and opens and closes a writer for each message, adding a line separator
     * after it.
     */
    fun writeLog(logMessage: String) {
        scope.launch {
            synchronized(lock) {
                if (logFile == null) {
                    logFile = ensureLogFile()
                    Log.e(tag, "logFile ${logFile!!.absolutePath}")
                }
                var outputStream: BufferedWriter? = null
                try {
                    if (!logFile!!.exists()) {
                        logFile!!.createNewFile()
                    }

                    if (logFile!!.length() > maxFileSize) {
                        clearLog()
                    }
                    outputStream = BufferedWriter(FileWriter(logFile, true))
                    outputStream.write(logMessage)
                    outputStream.newLine()
                } catch (e: IOException) {
                    Log.e(tag, "Failed to write log $e")
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close()
                        } catch (e: IOException) {
                            Log.e(tag, "Failed to close output stream${e}")
                        }
                    }
                }
            }
        }
    }

    /**
     * The parameter shadows the text buffer field. The bytes are read only when the coroutine
     * runs, and opening FileOutputStream in append mode creates the file if it is missing.
     */
    fun writeBuffer(buffer: ByteBuffer) {
        scope.launch {
            synchronized(lock) {
                if (logFile == null) {
                    Log.e(tag, "File path is not initialized")
                    logFile = ensureLogFile()
                }
                var outputStream: FileOutputStream? = null
                try {
                    outputStream = FileOutputStream(logFile!!, true)
                    // Copies from position to limit and advances position to limit; for example,
                    // position 2 and limit 10 give 8 bytes.
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    outputStream.write(bytes)
                } catch (e: IOException) {
                    Log.e(tag, "Failed to write log", e)
                } finally {
                    outputStream?.let {
                        try {
                            it.close()
                        } catch (e: IOException) {
                            Log.e(tag, "Failed to close output stream", e)
                        }
                    }
                }
            }
        }
    }
}
