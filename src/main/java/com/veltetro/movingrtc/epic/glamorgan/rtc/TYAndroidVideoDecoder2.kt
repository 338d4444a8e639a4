/*
 * Implements a WebRTC VideoDecoder on an Android MediaCodec that renders decoded pictures to the
 * Surface given at construction. initDecode stores the callback, creates the codec by name,
 * configures and starts it, and launches an output thread. decode copies each encoded frame into a
 * codec input buffer and records its arrival time and rotation in a FIFO deque. The output thread
 * dequeues output buffers, releases them to the surface with a render time, and posts a
 * main-dispatcher coroutine that pairs each buffer with the oldest deque entry and hands a
 * VideoFrame to the callback. Errors stop the loop through running and deliveryException, which
 * release checks after joining the thread.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.IRtcControl
import com.veltetro.movingrtc.utils.LogUtil
import java.nio.ByteBuffer
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.EncodedImage
import org.webrtc.JavaI420Buffer
import org.webrtc.Logging
import org.webrtc.VideoCodecStatus
import org.webrtc.VideoDecoder
import org.webrtc.VideoFrame

/**
 * The constructor only stores the codec name, MIME type and surface; no codec exists until
 * initDecode succeeds, and decode returns UNINITIALIZED before then.
 */
@Suppress("DEPRECATION")
class TYAndroidVideoDecoder2(
    name: String?,
    type: VideoCodecMimeType?,
    outputSurface: Surface?
) : VideoDecoder {
    companion object {
        /**
         * Fixed at false, so deliverDecodedFrame always takes the branch that releases output
         * buffers with an explicit render timestamp.
         */
        private val useRenderTimestamp = false

        /**
         * 将颜色格式值转换为十六进制字符串表示
         *
         * @param value 颜色格式的整型值
         * @return 颜色格式的十六进制字符串表示
         */
        private fun toHexColor(value: Int): String {
            return Integer.toHexString(value)
        }
    }

    /**
     * 帧信息数据类，用于存储解码帧的元数据
     * @param timestampMs 帧的时间戳
     * @param rotation    帧的旋转角度
     */
    private class FrameInfo(val timestampMs: Long, val rotation: Int)

    /**
     * Decoded-frame callbacks are launched here, so they run on the main thread rather than on the
     * output thread.
     */
    private var scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    private lateinit var tag: String
    /**
     * Set from outside; only used to report a codec creation failure in initDecodeInternal, and
     * skipped when null.
     */
    var rtcControl: IRtcControl? = null

    // 解码器核心组件
    private var frameInfoQueue: BlockingDeque<FrameInfo>? = null
    /**
     * Created in initDecodeInternal and set back to null in the finally block of releaseInternal;
     * read by decode on the caller's thread and by the output thread.
     */
    private var codec: MediaCodec? = null
    private var callback: VideoDecoder.Callback? = null
    private var outputThread: Thread? = null
    private var codecName: String? = name
    private var codecType: VideoCodecMimeType? = type
    /**
     * Set by the output thread after the first output buffer; once true, a size change in
     * onOutputFormatChanged is treated as fatal instead of being adopted.
     */
    private var hasDecodedFirstFrame = false
    /**
     * Set in initDecodeInternal so decode rejects frames until a key frame has been queued.
     */
    private var keyFrameRequired = false
    private var inputTimeoutUs: Long = 0L
    private var outputTimeoutUs: Long = 0L
    private var outputThreadJoinTimeoutMs: Long = 0L
    private var surface: Surface? = outputSurface

    // 解码后的处理上次输出时间，用于计算帧间隔
    private var lastOutputTimeMs: Long = 0L

    // 视频格式参数（颜色空间、尺寸等）
    private var colorFormat: Int? = null
    /**
     * width and height are touched under lock by the output thread and by the frame coroutine;
     * initDecodeInternal sets them without it, before the thread exists.
     */
    private var width: Int? = null
    private var height: Int? = null
    /**
     * stride and sliceHeight start equal to width and height and are only raised from codec format
     * keys in onOutputFormatChanged.
     */
    private var stride: Int? = null
    private var sliceHeight: Int? = null

    // 解码异常信息存储（线程安全）
    @Volatile
    private var deliveryException: Exception? = null

    /**
     * Volatile because the output loop reads it while releaseInternal and stopWithError clear it
     * from other threads.
     */
    @Volatile
    private var running = false

    /**
     * Guards width, height, stride and sliceHeight between onOutputFormatChanged on the output
     * thread and the frame coroutine on the main thread.
     */
    private var lock = Any()

    // 格式变化时读取的参数键
    private lateinit var cropLeftKey: String
    private lateinit var cropRightKey: String
    private lateinit var cropTopKey: String
    private lateinit var cropBottomKey: String
    private lateinit var strideKey: String
    private lateinit var sliceHeightKey: String

    init {
        tag = TYAndroidVideoDecoder2::class.java.simpleName
        // 初始化解码超时时间（微秒），防止阻塞
        this.inputTimeoutUs = 600000L
        // The output thread waits at most 0.1 s per dequeueOutputBuffer call, so it rechecks
        // running and its interrupt flag at least that often.
        this.outputTimeoutUs = 100000L
        // 输出线程退出的超时等待时间（毫秒）
        this.outputThreadJoinTimeoutMs = 1000L
        // Holds one FrameInfo per queued input buffer; decode adds at the tail and the frame
        // coroutine takes from the head, so entries pair with outputs in FIFO order.
        this.frameInfoQueue = LinkedBlockingDeque<FrameInfo>()

        // 初始化格式参数键名
        cropLeftKey = "crop-left"
        cropRightKey = "crop-right"
        cropTopKey = "crop-top"
        cropBottomKey = "crop-bottom"
        strideKey = "stride"
        sliceHeightKey = "slice-height"
    }

    /**
     * 将视频输入数据送入解码器进行解码
     * @param image    编码后的视频帧数据
     * @param info     解码信息
     * @return 解码状态（OK/ERROR/NO_OUTPUT等）
     */
    override fun decode(image: EncodedImage?, info: VideoDecoder.DecodeInfo?): VideoCodecStatus {
        // 检查解码器是否初始化（Java 端得先调initDecode,并传入Callback才算完整初始化）
        if (codec == null || callback == null) {
            LogUtil.logDebug(
                tag,
                "decode uninitalized, codec: " + (codec != null) + ", callback: " + this.callback
            )
            return VideoCodecStatus.UNINITIALIZED
        }

        // 检查输入缓冲区是否为空
        if (image == null || image.buffer == null) {
            Log.e(tag, "decode(0 - no input data")
            return VideoCodecStatus.ERR_PARAMETER
        }

        // The size is taken before buffer.put, which advances the source buffer's position to its
        // limit.
        val size = image.buffer.remaining()
        if (size == 0) {
            Log.e(tag, "decode() - input buffer empty")
            return VideoCodecStatus.ERR_PARAMETER
        }

        // 初始化解码时要求关键帧，则丢弃非关键帧
        if (keyFrameRequired && image.frameType != EncodedImage.FrameType.VideoFrameKey) {
            LogUtil.logError(tag, "decode() - key frame required first.")
            // NO_OUTPUT rather than an error, so the caller keeps feeding frames until a key frame
            // arrives.
            return VideoCodecStatus.NO_OUTPUT
        }

        // 获取可用的输入缓冲区索引
        var index = -1
        try {
            // Blocks the calling thread up to 0.6 s waiting for a free input buffer; a timeout
            // yields a negative index, handled below.
            index = codec?.dequeueInputBuffer(this.inputTimeoutUs) ?: -1
        } catch (e: IllegalStateException) {
            LogUtil.logError(tag, "decode() - dequeueInputBuffer failed: " + e)
            return VideoCodecStatus.ERROR
        }

        if (index < 0) {
            // 无可用缓冲区，不报错：只返回“本次没有输出”
            LogUtil.logWarning(tag, "decode() - no available input buffer")
            return VideoCodecStatus.NO_OUTPUT
        }
        val buffer: ByteBuffer
        try {
            // 获取输入缓冲区引用
            buffer = codec?.getInputBuffer(index)!!
        } catch (e: IllegalStateException) {
            LogUtil.logError(tag, "decode() - getInputBuffers failed $e")
            return VideoCodecStatus.ERROR
        }
        // 检查硬件缓冲区是否足够大
        if (buffer.capacity() < size) {
            LogUtil.logError(tag, "decode(0 - HW buffer too small")
            return VideoCodecStatus.ERROR
        }
        // 将编码数据拷贝到硬件缓冲区
        buffer.put(image.buffer)
        // 记录帧信息（用于后续处理）
        frameInfoQueue?.offer(
            FrameInfo(
                SystemClock.elapsedRealtime(),
                image.rotation
            )
        )
        // The FrameInfo has already been queued at this point. Capture time converts to
        // microseconds by truncation, e.g. 33_000_500 ns becomes 33_000 us, and returns as
        // presentationTimeUs on the output side.
        val timestampUs = TimeUnit.NANOSECONDS.toMicros(image.captureTimeNs)
        try {
            // 将数据提交给解码器
            codec?.queueInputBuffer(index, 0, size, timestampUs, 0)
        } catch (e: IllegalStateException) {
            LogUtil.logError(tag, "queueInputBuffer failed $e")
            // Removes the entry just added at the tail, so the deque keeps exactly one entry per
            // input the codec accepted.
            frameInfoQueue?.pollLast()
            return VideoCodecStatus.ERROR
        }

        // 重置关键帧要求标记
        if (keyFrameRequired) {
            // Cleared only after a successful queueInputBuffer, so a failed key frame keeps the
            // requirement in force.
            keyFrameRequired = false
        }
        return VideoCodecStatus.OK
    }

    /**
     * 获取当前解码器名称
     * @return 编解码器名称
     */
    override fun getImplementationName(): String? {
        return codecName
    }

    /**
     * 释放解码器资源
     * @return 释放状态
     */
    override fun release(): VideoCodecStatus {
        // Stops the output loop and codec first, then drops the callback and pending frame info;
        // afterwards decode returns UNINITIALIZED until initDecode is called again.
        Logging.d(tag, "release initDecodeInternal")
        val status = releaseInternal()
        // initDecodeInternal also calls release() when configure or start fails, so the callback
        // set in initDecode is cleared on that path too.
        this.callback = null
        frameInfoQueue?.clear()
        return status
    }

    /**
     * 宣告新的视频解码序列，并返回解码器的初始化结果
     * @param settings 配置
     * @param callback 回调
     */
    override fun initDecode(
        settings: VideoDecoder.Settings,
        callback: VideoDecoder.Callback
    ): VideoCodecStatus? {
        this.callback = callback
        return initDecodeInternal(settings.width, settings.height)
    }

    /**
     * 内部初始化解码器（设置分辨率、颜色格式等），由 initDecode 调用
     * @param width  initDecodeInternal 宽
     * @param height initDecodeInternal 高
     * @return 初始化状态
     */
    private fun initDecodeInternal(width: Int, height: Int): VideoCodecStatus? {
        LogUtil.logDebug(
            tag, "initDecodeInternal codecName: " + codecName + " type: " + codecType + " + width: " + width + " height: " + height + " surface: " + surface
        )

        // 已经初始化过，则提示已经初始化了
        if (outputThread != null) {
            LogUtil.logError(tag, "initDecodeInternale called while the codec is already running.")
            // A non-null outputThread means a previous init succeeded and release has not yet run;
            // the existing codec is left untouched.
            return VideoCodecStatus.FALLBACK_SOFTWARE
        }
        // 初始化尺寸与关键帧要求
        this.width = width
        this.height = height
        // Until a format change reports stride and slice height, they are assumed to match the
        // configured size.
        this.stride = width
        this.sliceHeight = height
        this.hasDecodedFirstFrame = false
        this.keyFrameRequired = true
        LogUtil.logError(tag, " width: " + width + " height:" + height + " stride:" + stride + " sliceHeight:" + sliceHeight + " hasDecodedFirstFrame:" + hasDecodedFirstFrame + " keyFrameRequired:" + keyFrameRequired)
        val codec: MediaCodec

        try {
            // codecName and codecType come from the constructor; a null one makes the !! throw
            // NullPointerException.
            codec = MediaCodec.createByCodecName(codecName!!)
        } catch (e: java.io.IOException) {
            // Each creation failure reports the same message through rtcControl and returns
            // FALLBACK_SOFTWARE without touching the codec field.
            rtcControl?.let {
                it.setLocalOffer("解码器失败")
            }
            LogUtil.logError(tag, "Cannot create media decoder " + codecName + "  e: " + e)
            return VideoCodecStatus.FALLBACK_SOFTWARE
        } catch (e: IllegalArgumentException) {
            rtcControl?.let {
                it.setLocalOffer("解码器失败")
            }
            LogUtil.logError(tag, "Cannot create media decoder " + codecName + "   e: " + e)
            return VideoCodecStatus.FALLBACK_SOFTWARE
        } catch (e: IllegalStateException) {
            rtcControl?.let {
                it.setLocalOffer("解码器失败")
            }
            LogUtil.logError(tag, "Cannot create media decoder " + codecName + "  e: " + e)
            return VideoCodecStatus.FALLBACK_SOFTWARE
        }

        // Stored before configure so that the release() call in the failure handlers below can
        // find, stop and release it.
        this.codec = codec
        val format = MediaFormat.createVideoFormat(
            codecType!!.mimeType(), width, height
        )
        try {
            LogUtil.logError(tag, " codecType!!.mimeType(): " + codecType!!.mimeType()+ " height:" + height + " width:" + width + " " )
            LogUtil.logError(tag, " Surface isValid " + surface?.isValid + "   " )
            LogUtil.logError(tag, " Surface tostring " + surface?.toString() + "   " )
            // 配置解码器输出到 surface，海思编解码器使用标志 2
            if (isHisiliconCodec(codecName)) {
                // Names that isHisiliconCodec accepts get configure flag 2; all others get 0.
                // Either way, output goes to surface.
                codec.configure(format, surface, null, 2)
            } else {
                codec.configure(format, surface, null, 0)
            }
            // start must follow configure; both failures fall into the catch blocks below, which
            // release the codec.
            codec.start()
        } catch (e: IllegalStateException) {
            LogUtil.logError(tag, "initDecode failed IllegalStateException : " + e)
            // Here running is false and outputThread is null, but codec is set, so releaseInternal
            // goes on to stop and release it.
            release()
            return VideoCodecStatus.FALLBACK_SOFTWARE
        } catch (e: IllegalArgumentException) {
            LogUtil.logError(tag, "initDecode failed IllegalArgumentException:"+e)
            release()
            return VideoCodecStatus.FALLBACK_SOFTWARE
        }
        // Set before the thread starts so its first loop check passes; releaseInternal and
        // stopWithError clear it to end the loop.
        running = true
        this.outputThread = this.createOutputThread()
        outputThread!!.start()
        LogUtil.logDebug(tag, "initDecodeInternal done")
        return VideoCodecStatus.OK
    }
    /**
     * 是否是海思的编解码器
     *
     * @param codecName initDecodeInternal 名称
     * @return 结果：true是，false 否
     */
    private fun isHisiliconCodec(codecName: String?): Boolean {
        // Null or empty names never count as matching, so they get configure flag 0.
        if (codecName == null || codecName.isNullOrEmpty()) {
            return false
        }
        // Because "hi" is one of the keywords, any name containing those two letters, in any case,
        // returns true; the longer keywords add no further matches.
        val nameLower: String = codecName.lowercase()
        // 常见海思编解码器名称关键词：hisi, hisilicon, hivendor, hi...
        return nameLower.contains("hisi") ||
                nameLower.contains("hisilicon") ||
                nameLower.contains("hivendor") ||
                nameLower.contains("hi")
    }
    /**
     * 创建独立的输出处理线程，用于异步获取解码后的帧数据
     * @return 输出处理线程
     */
    private fun createOutputThread(): Thread {
        return object : Thread("TYAndroidVideoDecoder.outputThread") {
            override fun run() {
                // Whether the loop ends through running, an interrupt or an exception, the finally
                // block stops and releases the codec on this thread.
                try {
                    // 只要 running 且线程没被中断，就持续处理解码输出
                    while (running && !isInterrupted) {
                        // deliverDecodedFrame catches IllegalStateException itself, so such errors
                        // only skip one pass and the loop keeps running.
                        deliverDecodedFrame()
                    }
                } catch (e: InterruptedException) {
                    // 线程被中断，正常退出
                    LogUtil.logWarning(
                        tag,
                        "OutputThread interrupted, exiting",
                    )
                } catch (e: Exception) {
                    // 捕获其他未知异常
                    LogUtil.logError(
                        tag,
                        "OutputThread error: $e"
                    )
                } finally {
                    // 无论如何退出，都确保资源释放
                    releaseCodecOnOutputThread()
                }
            }
        }
    }

    /**
     * 处理解码后的每一帧数据，将其封装为VideoFrame并回调
     */
    private fun deliverDecodedFrame() {
        try {
            // Filled by dequeueOutputBuffer; the coroutine below captures it to read
            // presentationTimeUs.
            val info = MediaCodec.BufferInfo()
            // Nothing is dequeued while a configured surface is not valid or there is no codec.
            // Output stays in the codec until that surface is usable.
            if ((surface != null && !surface!!.isValid)  || codec == null) {
                return
            }
            // 从解码器获取解码后的帧数据索引
            val index = codec?.dequeueOutputBuffer(info, outputTimeoutUs)
            // A format change carries no picture; the new format is applied and the next pass
            // dequeues again.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // 输出格式更改
                codec?.outputFormat?.let { onOutputFormatChanged(it) }
                return
            }

            // Other negative results, such as a timeout with no output ready, do nothing in this
            // pass.
            if (index != null && index >= 0) {

                // 与上一帧间隔不足 16ms 时，将渲染时间戳再推后这段间隔
                var decodeTimestampMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime())
                // Example: last output at 1000 ms, now 1010 ms, so elapsed 10 < 16 and the render
                // time becomes 1020. lastOutputTimeMs stores the shifted value, so the next
                // interval is measured from 1020.
                if (lastOutputTimeMs != 0L) {
                    val elapsedMs = decodeTimestampMs - lastOutputTimeMs
                    if (elapsedMs < 16L) {
                        decodeTimestampMs += elapsedMs
                    }
                }
                lastOutputTimeMs = decodeTimestampMs
                hasDecodedFirstFrame = true
                // The timed branch multiplies milliseconds by 1_000_000 to get nanoseconds on the
                // System.nanoTime clock, which is the time base releaseOutputBuffer expects for
                // render times.
                if (useRenderTimestamp) {
                    codec?.releaseOutputBuffer(index, false)
                } else {
                    codec?.releaseOutputBuffer(index, decodeTimestampMs * 1000 * 1000)
                }

                // 在协程中构造帧并回调
                scope.launch {
                    // Runs later on the main thread; exceptions in the callback are logged here
                    // and never reach the output thread.
                    try {
                        var frameDecodeTimeMs: Int? = null
                        var aRotation = 0
                        // Takes the oldest entry; if none is left, the frame is delivered with a
                        // null decode time and rotation 0.
                        val frameInfo = frameInfoQueue?.poll()
                        if (frameInfo != null) {
                            // Example: entry recorded at 5000 ms of elapsedRealtime and polled at
                            // 5040 ms gives a decode time of 40.
                            frameDecodeTimeMs =
                                (SystemClock.elapsedRealtime() - frameInfo.timestampMs).toInt()
                            aRotation = frameInfo.rotation
                        }
                        var w: Int
                        var h: Int
                        // Reads the size under lock because onOutputFormatChanged may change it on
                        // the output thread; 1920×1080 is used only if the field is null.
                        synchronized(lock) {
                            w = width ?: 1920
                            h = height ?: 1080
                        }

                        // 分配内存空间（宽高,JavaI420Buffer 是一种将 I420 字节存放在 Java 堆上的缓冲区）
                        val buffer = JavaI420Buffer.allocate(w, h)
                        // Converts the codec's microsecond timestamp back to nanoseconds, e.g.
                        // 33_000 us becomes 33_000_000 ns.
                        val presentationTimestampNs = info.presentationTimeUs * 1000
                        val videoFrame =
                            VideoFrame(buffer, aRotation, presentationTimestampNs)
                        // The callback is read when the coroutine runs, so after release() has
                        // cleared it the frame is built and then released without being delivered.
                        callback?.onDecodedFrame(videoFrame, frameDecodeTimeMs, null /* qp */)
                        // Drops this code's reference to the frame; a receiver that keeps the
                        // frame must retain it first.
                        videoFrame.release() // VideoFrame 封装了 I420Buffer ，而 I420Buffer 又是要继承 RefCountedBuffer 的，
                    } catch (e: Exception) {
                        LogUtil.logError(
                            tag,
                            "onDecodedFrame failed$e"
                        )
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // Errors from dequeueOutputBuffer or releaseOutputBuffer are logged here, and the
            // output loop calls again.
            LogUtil.logError(
                tag,
                "deliverDecodedFrame gameViewsurface=" + surface + " failed:" + e
            )
            e.printStackTrace()
        }
    }

    /**
     * 处理解码器输出格式变化（适配分辨率变化）
     * @param format 新的输出格式
     */
    private fun onOutputFormatChanged(format: MediaFormat) {
        // Runs only on the output thread. It takes the visible size from the crop keys or from the
        // plain width and height, then validates the color format and updates stride and slice
        // height.
        LogUtil.logDebug(tag, "Decoder format changed:$format")
        val newWidth: Int
        val newHeight: Int
        if (format.containsKey(cropLeftKey) && format.containsKey(cropRightKey) && format.containsKey(
                cropBottomKey
            ) && format.containsKey(cropTopKey)
        ) {
            // 计算裁剪后的有效宽高
            val right = format.getInteger(cropRightKey)
            // Crop bounds are inclusive. Example: crop-left 0 and crop-right 1279 give 1 + 1279 -
            // 0 = 1280.
            newWidth = 1 + right - format.getInteger(cropLeftKey)
            newHeight = 1 + format.getInteger(cropBottomKey) - format.getInteger(cropTopKey)
        } else {
            // Used only when any of the four crop keys is missing.
            newWidth = format.getInteger(MediaFormat.KEY_WIDTH)
            newHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
        }
        synchronized(lock) {
            // A null field or any difference in either dimension counts as a change.
            if (width == null || newWidth != width || height == null || newHeight != height) {
                if (hasDecodedFirstFrame) {
                    // Ends the output loop; the stored exception makes the next release return
                    // ERROR. The color format below is not examined in this call.
                    stopWithError(RuntimeException("Unexpected size change.Configured $width * $height . New $newWidth * $newHeight ."))
                    return
                }
                // Non-positive sizes keep the old width and height and also skip the color-format
                // step.
                if (newWidth <= 0 || newHeight <= 0) {
                    LogUtil.logWarning(
                        tag,
                        "Unexpected format dimensions. Configured $width * $height . New $newWidth * $newHeight . Skip it"
                    )
                    return
                }
                width = newWidth
                height = newHeight
            }
        }

        // Without a color-format key, stride and sliceHeight stay as they were.
        if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
            LogUtil.logDebug(tag, "-Color: 0x" + toHexColor(this.colorFormat!!))
            // Unknown formats stop decoding the same way as an unexpected size change.
            if (!isSupportedColorFormat(this.colorFormat)) {
                stopWithError(java.lang.IllegalStateException("Unsuppored color format: " + this.colorFormat))
                return
            }
            synchronized(lock) {
                if (format.containsKey(strideKey)) {
                    stride = format.getInteger(strideKey)
                }

                if (format.containsKey(sliceHeightKey)) {
                    sliceHeight = format.getInteger(sliceHeightKey)
                }
                LogUtil.logDebug(
                    tag,
                    "Frame stride and slice height: $stride x $sliceHeight"
                )
                // Keeps stride and slice height at least the frame size. Example: width 1280 with
                // a reported stride of 1024 gives stride 1280.
                stride = kotlin.math.max(width!!, stride!!)
                sliceHeight = kotlin.math.max(height!!, sliceHeight!!)
            }
        }
    }

    /**
     * 在输出线程中释放解码器资源
     */
    private fun releaseCodecOnOutputThread() {
        // Called only from the output thread's finally block. A failed stop is just logged, while
        // a failed release is also stored for releaseInternal to return as ERROR.
        LogUtil.logDebug(
            tag,
            "Releasing MediaCodec on output thread."
        )
        try {
            codec?.stop()
        } catch (e: Exception) {
            LogUtil.logError(
                tag,
                "Media decoder stop failed.$e"
            )
        }
        try {
            codec?.release()
        } catch (e: Exception) {
            LogUtil.logError(
                tag,
                "Media decoder release failed $e"
            )
            deliveryException = e
        }
        LogUtil.logDebug(tag, "Release on output thread done.")
    }

    /**
     * 内部释放解码器资源
     * @return 释放状态
     */
    private fun releaseInternal(): VideoCodecStatus {
        // running belongs to this instance, so each decoder tracks only its own output loop.
        if (!running && outputThread == null && codec == null) {
            // Nothing to release, so repeated release() calls return OK.
            LogUtil.logDebug(tag, "release: Decoder is not running")
            return VideoCodecStatus.OK
        } else {
            LogUtil.logDebug(tag, "Release on output thread")
        }
        try {
            // Clearing running and interrupting the thread ends the output loop. join waits at
            // most 1000 ms, and the thread's finally block stops and releases the codec.
            running = false
            outputThread?.interrupt()
            outputThread?.join(this.outputThreadJoinTimeoutMs)

            // 检查是否有解码异常
            val err : Exception? = this.deliveryException
            // A stored exception, from stopWithError or a failed release on the output thread, is
            // cleared and reported as ERROR; the stop and release below are then skipped, and the
            // finally block still nulls codec and outputThread.
            if (err != null) {
                val e = deliveryException
                Log.e(tag, "Media decoder release error " + RuntimeException(e))
                deliveryException = null
                return VideoCodecStatus.ERROR
            }

            // 释放编解码器资源
            val localCodec: MediaCodec? = codec
            // The codec reference is still set here even when the output thread has already
            // stopped and released it.
            if (localCodec != null) {
                try {
                    val codecAlias = codecName
                    Logging.d(tag, "Releasing codec: " + (if (codecAlias != null) codecAlias else "unknown"))
                    // stopCodec and releaseCodec catch their own exceptions and log them as
                    // warnings, so the handler below is reached only by other failures.
                    stopCodec(localCodec)
                    releaseCodec(localCodec)
                } catch (e: Exception) {
                    Logging.e(tag, "Exception while releasing codec", e)
                    deliveryException = e
                    return VideoCodecStatus.FALLBACK_SOFTWARE
                }
            } else {
                Logging.w(tag, "releaseInternal: codec is already null")
            }
            return VideoCodecStatus.OK
        } catch (e: Exception) {
            LogUtil.logError(
                tag,
                "Media decoder release failed $e"
            )
            return VideoCodecStatus.ERROR
        } finally {
            // Clearing both fields on every path, including early returns, lets a later initDecode
            // pass its outputThread check and create a new codec.
            codec = null
            outputThread = null
        }
    }

    /**
     * 检查颜色格式是否支持当前设备的解码需求
     * @param colorFormat 视频颜色格式
     * @return 是否支持
     */
    private fun isSupportedColorFormat(colorFormat: Int?): Boolean {
        // Compares against the entries of TYVideoDecoderFactory.kKnownColorFormats after
        // converting each to Int; a null color format never matches.
        for (element in TYVideoDecoderFactory.kKnownColorFormats) {
            val format = element.toInt()
            if (colorFormat == null || format != colorFormat) continue
            return true
        }
        return false
    }

    /**
     * 安全地释放媒体编解码器实例，确保资源被正确回收
     *
     * @param codec 需要释放的MediaCodec实例
     */
    private fun releaseCodec(codec: MediaCodec?) {
        // Null does nothing; IllegalStateException and any other exception are logged as warnings
        // and not rethrown.
        codec?.let {
            try {
                it.release()
            } catch (ise: IllegalStateException) {
                // 这通常表示编解码器处于无效状态
                Logging.w(tag, "release() failed: ${ise.message}")
            } catch (e: Exception) {
                // 捕获所有其他可能的异常，如 NullPointerException
                Logging.w(tag, "Unexpected error during release(): ${e.message}")
            }
        }
    }

    /**
     * 安全地停止媒体编解码器的运行状态
     *
     * @param codec 需要停止的 MediaCodec 实例
     */
    private fun stopCodec(codec: MediaCodec?) {
        // Same handling as releaseCodec: a null codec is skipped and failures are logged, not
        // rethrown.
        codec?.let {
            try {
                it.stop()
            } catch (ise: IllegalStateException) {
                // 明确捕获与对象状态非法相关的异常
                Logging.w(tag, "stop() failed: ${ise.message}")
            } catch (e: Exception) {
                // 捕获所有其他可能的异常
                Logging.w(tag, "Unexpected error during stop(): ${e.message}")
            }
        }
    }

    /**
     * 记录解码错误并停止解码
     * @param e 解码错误异常
     */
    private fun stopWithError(e: Exception) {
        // Leaves the codec to the output thread, whose loop sees running false and releases it;
        // the exception is reported when release() next runs.
        running = false
        deliveryException = e
    }
}
