/*
 * Samples CPU load from /proc/stat, reads the thermal zone temperature and reports memory use, all
 * through one shared object. getCPURate and getCpuUsagePercent each take two samples about 50 ms
 * apart and compare jiffy totals. The second method stores its samples in totalJiffies and
 * totalIdle via readCpuStat. An exception while reading the stat file clears canReadCpuStats,
 * after which both rate methods return 0. Temperature is cached for a minute, and memory figures
 * fill one reused array.
 */
package com.veltetro.movingrtc.utils

import android.app.ActivityManager
import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.delay

object CPUUtils {
    private const val CPU_TEMP_PATH = "/sys/class/thermal/thermal_zone0/temp"
    private const val CPU_STAT_PATH = "/proc/stat"
    private const val CACHE_DURATION_MS = 60000L //1min cache
    /**
     * Nothing sets this back to true, so one read failure disables CPU sampling for the rest of
     * the process.
     */
    private var canReadCpuStats = true
    private val pattern = Pattern.compile(" [0-9]+")
    /**
     * Index 0 holds the first sample and index 1 the second.
     */
    private val totalJiffies = LongArray(2)
    private val totalIdle = LongArray(2)

    private var lastReadTime = 0L
    private var lastCpuTemp = 0

    // cache file instances
    private val cpuTempFile = File(CPU_TEMP_PATH)

    /**
     * 格式化显示内存
     * @param size 字节数
     */
    private fun FormatFileSize(size: Double): String {
        val df: NumberFormat = DecimalFormat("#.00")
        // Units step by 1024; e.g. 1536 bytes gives 1.5, formatted as "1.50K".
        val fileSizeString = if (size < 1024) {
            df.format(size.toDouble()) + "B"
        } else if (size < 1048576) {
            df.format((size / 1024).toDouble()) + "K"
        } else if (size < 1073741824) {
            df.format((size / 1048576).toDouble()) + "M"
        } else {
            df.format((size / 1073741824).toDouble()) + "G"
        }
        return fileSizeString
    }

    private fun readCpuStat(cpuIndex: Int): Boolean {
        var reader: BufferedReader? = null
        return try {
            reader = BufferedReader(java.io.FileReader(CPU_STAT_PATH), 512)
            val load = reader.readLine() ?: return false

            if (!load.startsWith("cpu")) return false

            // Drops the "cpu" label of the first, aggregate line; counter index 3 is idle time.
            val toks = load.split(Regex("\\s+")).drop(1)
            if (toks.size < 4) return false

            // Sums up to seven counters; a missing or non-numeric counter counts as 0.
            totalJiffies[cpuIndex] = toks.take(7).sumOf { it.toLongOrNull() ?: 0L }
            totalIdle[cpuIndex] = toks[3].toLongOrNull() ?: 0L

            true
        } catch (e: Exception) {
            canReadCpuStats = false
            false
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * 获取 CPU 使用率
     *
     * @return cpu%
     */
    fun getCPURate(): Double {
        if (!canReadCpuStats) return 0.0

        val cpuInfos = LongArray(2)
        val idleSpans = LongArray(2)
        // The pattern needs a space before the digits, so the core number in labels such as "cpu0"
        // is not counted.
        val pattern = Pattern.compile(" [0-9]+")
        var cpuCores = 0

        // Pass 0 reads every line, counting the cpu lines and sleeping 50 ms after each line,
        // which blocks the caller and spaces the two samples apart; pass 1 stops after the same
        // count of cpu lines.
        for (i in 0..1) {
            // reset the accumulators for this pass
            cpuInfos[i] = 0
            idleSpans[i] = 0

            val cpuPath = "/proc/stat"
            var cpuReader: BufferedReader? = null
            try {
                cpuReader = BufferedReader(java.io.FileReader(cpuPath), 8192)
                var cpuRate = cpuReader.readLine()
                var coreIndex = 0
                while (cpuRate != null && (i == 0 || coreIndex < cpuCores)) {
                    cpuRate = cpuRate.lowercase(Locale.getDefault())
                    if (cpuRate.startsWith("cpu")) {
                        coreIndex++
                        val matcher = pattern.matcher(cpuRate)
                        var statIndex = 0
                        while (matcher.find()) {
                            try {
                                val statVal = matcher.group(0).trim().toLong()
                                // Totals include the aggregate line and every per-core line;
                                // idleSpans adds the fourth counter of each line.
                                cpuInfos[i] += statVal
                                when (statIndex) {
                                    3 -> idleSpans[i] += statVal
                                }
                                statIndex++
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    if (i == 0) {
                        try {
                            Thread.sleep(50)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        cpuCores = coreIndex
                    }
                    cpuRate = cpuReader.readLine()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                canReadCpuStats = false
            } finally {
                try {
                    cpuReader?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // Busy share = (Δtotal − Δidle)/Δtotal; e.g. totals 1000→1200 and idle 800→950 give 50/200
        // = 0.25, returned as 25.0. If either total is 0 or the two are equal, −1 yields −100.0.
        val scal = if (cpuInfos[0] > 0 && cpuInfos[1] > 0 && cpuInfos[0] != cpuInfos[1]) {
            (cpuInfos[1] - idleSpans[1] - (cpuInfos[0] - idleSpans[0])) * 1.0 / (cpuInfos[1] - cpuInfos[0])
        } else {
            -1.0
        }
        return BigDecimal(scal * 100).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * Suspends instead of blocking for its 50 ms gap, and reads only the aggregate line.
     */
    suspend fun getCpuUsagePercent(): Int {
        if (!canReadCpuStats) return 0
        if (!readCpuStat(0)) return 0

        delay(50)

        if (!readCpuStat(1)) return 0

        // e.g. totals 10000→10100 and idle 9000→9060 give 40/100 = 40, which is then truncated and
        // clamped to 0..100.
        val totalSpan = totalJiffies[1] - totalJiffies[0]
        val idleSpan = totalIdle[1] - totalIdle[0]
        if (totalSpan <= 0) return 0

        return ((totalSpan - idleSpan).toFloat() / totalSpan * 100).toInt().coerceIn(0, 100)
    }

    private var manager: ActivityManager? = null
    private var info: ActivityManager.MemoryInfo? = null
    /**
     * Each getMemeryInfo call overwrites and returns this same array.
     */
    private val result = arrayOfNulls<String>(3)

    /**
     * 获取内存信息
     * 信息总共有三条，
     * 第一条为：已用内存空间
     * 第二条为：总共内存空间
     * 第三条为：已用内存空间百分比（int类型如45%返回的是int 45,不带“%”号）
     */
    fun getMemeryInfo(context: Context): Array<String?> {
        if (manager == null) {
            manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }
        if (info == null) {
            info = ActivityManager.MemoryInfo()
        }
        manager!!.getMemoryInfo(info)
        var total: Double = (info!!.totalMem - info!!.availMem).toDouble()
        result[0] = FormatFileSize(total)
        result[1] = FormatFileSize(info!!.totalMem.toDouble())
        total = info!!.availMem.toDouble()
        total /= info!!.totalMem.toDouble()
        // e.g. 3 GB available of 8 GB gives (1 − 0.375) × 100 = 62.5, stored as "62".
        var pencent = 1 - total
        pencent *= 100.0
        result[2] = "" + pencent.toInt()
        return result
    }

    fun obtainCpuTemperature(): Int {
        val now = System.currentTimeMillis()
        // lastReadTime starts at 0, so the first call reads the file; it advances after any read
        // that throws no exception, even if the line did not parse.
        if (now - lastReadTime < CACHE_DURATION_MS) return lastCpuTemp
        if (!cpuTempFile.exists()) return lastCpuTemp

        return try {
            BufferedReader(FileReader(cpuTempFile)).use { reader ->
                val line = reader.readLine()
                val milliCelsius = line?.toFloatOrNull()
                // The value is in millidegrees Celsius; e.g. 45300 gives 45.
                lastCpuTemp = if (milliCelsius != null) (milliCelsius / 1000.0f).toInt() else lastCpuTemp
                lastReadTime = now
                lastCpuTemp
            }
        } catch (e: Exception) {
            lastCpuTemp
        }
    }
}
