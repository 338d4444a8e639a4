/*
 * Wraps a platform MediaCodec as a WebRTC VideoDecoder that renders decoded pictures straight onto
 * an output Surface. initDecode stores the callback, then creates, configures and starts the codec
 * and launches an output loop. decode copies each encoded image into a codec input buffer and
 * appends a FrameInfo (arrival time and rotation) to pendingFrames. The output loop polls the
 * codec's output buffers and releases each one to the surface; on a single processing thread it
 * pairs each buffer with the oldest FrameInfo and reports a VideoFrame to the callback. The
 * volatile running flag links the two sides: release, destroy2 or a reported error clears it, the
 * loop exits, and the loop's own finally block drains, stops and releases the codec.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import android.media.MediaCodec
import android.media.MediaCodec.BufferInfo
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.TYMovingManager
import com.veltetro.movingrtc.bean.TYConfig
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.IRtcControl
import com.veltetro.movingrtc.utils.LogFileStorageUtil
import com.veltetro.movingrtc.utils.LogUtil
import java.util.concurrent.BlockingDeque
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import org.webrtc.EncodedImage
import org.webrtc.JavaI420Buffer
import org.webrtc.Logging
import org.webrtc.VideoCodecStatus
import org.webrtc.VideoDecoder
import org.webrtc.VideoFrame

/**
 * Only colorFormat is validated at construction. A null codecName or codecType shows up later, as
 * FALLBACK_SOFTWARE from initDecode.
 */
class TYAndroidVideoDecoder(
    private var codecName: String?,
    private var codecType: VideoCodecMimeType?,
    private var colorFormat: Int?,
    @Volatile private var outputSurface: Surface?,
    private var control: IRtcControl?
) : VideoDecoder {
    private val tag: String = TYAndroidVideoDecoder::class.java.name
    private var logFileStorage: LogFileStorageUtil? = null
    /**
     * Describes one queued input. timestamp is SystemClock.elapsedRealtime() at decode time and
     * yields the decode latency in ms; rotation is copied onto the output VideoFrame.
     */
    class FrameInfo(
        val timestamp: Long,
        val rotation: Int
    )

    /**
     * Keys read from the codec's output format. The crop values are inclusive pixel coordinates.
     */
    private val strideKey = "stride"
    private val sliceHeightKey = "slice-height"
    private val cropLeftKey = "crop-left"
    private val cropRightKey = "crop-right"
    private val cropTopKey = "crop-top"
    private val cropBottomKey = "crop-bottom"

    /**
     * decode waits up to 500_000 µs for a free input buffer. Each output poll waits up to 100_000
     * µs, which also bounds how long the loop takes to notice that running has turned false.
     */
    private val inputTimeoutUs = TimeUnit.MILLISECONDS.toMicros(500)
    private val outputTimeoutUs = TimeUnit.MILLISECONDS.toMicros(100)


    /**
     * Condition of the output loop. startOutputLoop sets it; releaseCodec, reportError and
     * destroy2 clear it. Once it is false, the loop finishes its current poll, exits and releases
     * the codec.
     */
    @Volatile var running = false

    /**
     * Shared by every instance of this class.
     */
    companion object {
        /**
         * Because it lives in the companion object, one setPaused call affects every decoder
         * instance at once. While it is true, output buffers are released without rendering, but
         * the callback still receives a frame.
         */
        @Volatile var renderNow = false

        /** While paused, decoded frames are dropped instead of rendered. */
        @JvmStatic
        fun setPaused(paused: Boolean) {
            renderNow = paused
        }
    }

    /**
     * A single dedicated thread, so deliveries launched by the output loop run one at a time and
     * in launch order. This keeps the FIFO pairing with pendingFrames intact. destroy2 closes it.
     */
    private val processingContext = newSingleThreadContext("TY-ProcessingScope")
    private val processingScope = CoroutineScope(processingContext)
    private val callbackScope = CoroutineScope(Dispatchers.Default)
    private val loopScope = CoroutineScope(Dispatchers.Default)
    /**
     * FIFO of FrameInfo. decode appends one entry per queued input, and each rendered output takes
     * the head. The pairing assumes one output per input; if queueing fails, pollLast removes the
     * just-added entry so later pairings do not shift.
     */
    private var pendingFrames: BlockingDeque<FrameInfo>? = LinkedBlockingDeque()

    /**
     * Reset to true by every initCodec. decode rejects delta frames with NO_OUTPUT until one key
     * frame has been queued successfully.
     */
    @Volatile
    private var keyFrameRequired = true
    /**
     * sizeLock keeps the width/height/stride/sliceHeight updates consistent for readers. codecLock
     * guards the codec reference and its creation.
     */
    private val sizeLock = Any()
    private val codecLock = Any()


    @Volatile private var width: Int? = null
    @Volatile private var height: Int? = null
    @Volatile private var stride: Int? = null
    @Volatile private var sliceHeight: Int? = null
    /**
     * Set only in the paced render branch of deliverDecodedFrame. Once it is true, any later
     * output size change is reported as an error, which stops the loop.
     */
    @Volatile private var sizeFixed = false

    /**
     * Milliseconds on the System.nanoTime clock for the last scheduled render; 0 until the first
     * paced frame.
     */
    @Volatile private var lastRenderTimeMs: Long = 0

    private var callback: VideoDecoder.Callback? = null
    @Volatile private var codec: MediaCodec? = null
    @Volatile private var pendingError: Exception? = null

    private var outputJob: Job? = null

    /**
     * Construction fails with IllegalArgumentException when colorFormat is not among the factory's
     * known formats. It also throws if the config has no application, because of the !!. The
     * model/config check that follows only logs and changes no setting.
     */
    init {
        logFileStorage = LogFileStorageUtil("acme.h264", TYMovingManager.init().mConfig.mApplication!!.applicationContext)
        if (!isColorFormatSupported(colorFormat)) {
            throw IllegalArgumentException("Unsupported color format: $colorFormat")
        }
        LogUtil.logDebug(tag, "ctor name: $codecName type: $codecType colorFormat: $colorFormat surface:$outputSurface"
        )
        logFileStorage?.clearLog()
        //新岸机型或开启解码优化时
        val model = Build.MODEL
        val isOptModel = model == "NEWLAND-NLVT200-590527" || (TYMoving.getMovingConfig2()?.decoderOptimizations ?: false)
        if(isOptModel){ val codec = TYMoving.getMovingConfig2()?.preferVideoCodec
            if(codec == TYConfig.VideoCodec.HEVC){
                Log.e(tag, "命中优化机型/配置")
            }
        }
    }
    /**
     * Used in destroy2, where the output loop may already have stopped or released the codec.
     * Failures are logged and swallowed.
     */
    private fun stopQuietly(codec: MediaCodec) {
        try { codec.stop() } catch (t: Throwable) { Logging.w(tag, "stop() failed: ${t.message}") }
    }
    private fun releaseQuietly(codec: MediaCodec) {
        try { codec.release() } catch (t: Throwable) { Logging.w(tag, "release() failed: ${t.message}") }
    }

    /**
     * Returns FALLBACK_SOFTWARE without changing any state while a previous output loop is still
     * active. Otherwise it resets the size fields to the requested dimensions; stride and
     * sliceHeight equal width and height until the codec reports real values. It then creates the
     * codec by name, configures it against outputSurface and starts it. The output loop starts
     * only on success, and only after codecLock has been released.
     */
    private fun initCodec(
        width: Int,
        height: Int
    ): VideoCodecStatus {
        LogUtil.logDebug(tag, "initDecodeInternal codecName=$codecName type=$codecType width=$width height=$height surface=$outputSurface"
        )
        synchronized(codecLock) {
            if (outputJob?.isActive == true) {
                LogUtil.logError(tag, "initDecodeInternal called while codec already running.")
                return VideoCodecStatus.FALLBACK_SOFTWARE
            }

            this.width = width
            this.height = height
            stride = width
            sliceHeight = height
            sizeFixed = false
            keyFrameRequired = true

            // A null codecName throws inside this try. It therefore takes the same path as a
            // creation failure: control is notified and FALLBACK_SOFTWARE is returned.
            codec = try {
                MediaCodec.createByCodecName(codecName ?: throw IllegalArgumentException("codecName is null"))
            } catch (e: Exception) {
                control?.setLocalOffer("解码器创建失败")

                LogUtil.logError(tag, "Cannot create media decoder $codecName, e=$e")
                return VideoCodecStatus.FALLBACK_SOFTWARE
            }

            try {
                val format = MediaFormat.createVideoFormat(codecType?.mimeType() ?: return VideoCodecStatus.FALLBACK_SOFTWARE, width, height)
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, requireNotNull(colorFormat))

                //低延时mode
                if(Build.MODEL != "rk3568") {
                    runCatching { format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1) }
                }
                //通用
                runCatching { format.setInteger(MediaFormat.KEY_OPERATING_RATE, Short.MAX_VALUE.toInt()) }
                runCatching { format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0) }
                runCatching { format.setInteger(MediaFormat.KEY_PRIORITY, 0) }
                runCatching { format.setInteger("no-post-process", 1) }
                runCatching { format.setInteger("auto-frc", 0) }

                //海思平台
                runCatching { format.setInteger("hisi-dec-input-buffer-num", 3) }
                runCatching { format.setInteger("hisi-dec-output-buffer-num", 2) }
                runCatching { format.setInteger("hisi-dec-low-latency-mode", 1) }
                runCatching { format.setInteger("hisi-dec-drop-frame", 0) }

                // 特定平台低延时
                runCatching { format.setInteger("vendor.amlogic.decoder.low-latency", 1) } // Amlogic
                runCatching { format.setInteger("amvdpe.early-frame-enable", 1) }          // Amlogic，提前出帧
                runCatching { format.setInteger("amvdpe.skip-loop-filter", 1) }             // Amlogic，跳过循环滤波
                runCatching { format.setInteger("vendor.rk.decoder.low-latency", 1) }      // RK低延迟
                runCatching { format.setInteger("vendor.rk.decoder.drop-frame", 0) }       // RK 丢帧保护
                runCatching { format.setInteger("vendor.mtk.vdec.lowlatency.enable", 1) }  // MTK低延时

                runCatching { format.setInteger("vendor.rk.decoder.early-output-enable", 1) } // RK 提前出帧


                LogUtil.logError(tag, "colorFormat=$colorFormat, surfaceValid=${outputSurface?.isValid}")
                // Passing outputSurface makes the codec render into it directly. If the surface is
                // null or invalid, deliverDecodedFrame returns before dequeuing anything.
                codec!!.configure(format, outputSurface, null, 0)
                codec!!.start()
            } catch (e: Exception) {
                LogUtil.logError(tag, "initDecode failed: $e")
                runCatching { codec?.stop() }
                runCatching { codec?.release() }
                codec = null
                return VideoCodecStatus.FALLBACK_SOFTWARE
            }
        }

        startOutputLoop()
        LogUtil.logDebug(tag, "initDecodeInternal done")
        return VideoCodecStatus.OK
    }

    private fun isColorFormatSupported(colorFormat: Int?): Boolean {
        for (supported in TYVideoDecoderFactory.getKnownColorFormats()) {
            if (colorFormat == supported) return true
        }
        return false
    }

    /**
     * Crop edges are inclusive, so width is right minus left plus 1. For example, crop-left 0 and
     * crop-right 1919 give 1920. Without all four crop keys, the plain width and height are used.
     */
    private fun onOutputFormatChanged(format: MediaFormat) {
        val newWidth: Int
        val newHeight: Int
        if (format.containsKey(cropLeftKey) &&
            format.containsKey(cropRightKey) &&
            format.containsKey(cropBottomKey) &&
            format.containsKey(cropTopKey)
        ) {
            newWidth = 1 + format.getInteger(cropRightKey) - format.getInteger(cropLeftKey)
            newHeight = 1 + format.getInteger(cropBottomKey) - format.getInteger(cropTopKey)
        } else {
            newWidth = format.getInteger(MediaFormat.KEY_WIDTH)
            newHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
        }

        // A size change is accepted only until sizeFixed is set; after that it goes through
        // reportError and stops the loop. Non-positive dimensions are skipped, and the old size is
        // kept.
        synchronized(sizeLock) {
            if (width != newWidth || height != newHeight) {
                if (sizeFixed) {
                    reportError(RuntimeException(
                        "Unexpected size change. Configured $width x $height, new $newWidth x $newHeight"))
                    return
                }
                if (newWidth <= 0 || newHeight <= 0) {
                    LogUtil.logWarning(tag,
                        "Unexpected format dims. Configured $width x $height, new $newWidth x $newHeight. Skip."
                    )
                    return
                }
                width = newWidth
                height = newHeight
            }
        }

        // A reported color format replaces the constructor's value. If it is unsupported, it is
        // reported as an error and stride/slice are left unchanged.
        if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
            LogUtil.logDebug(tag, "Color: 0x${formatColor(colorFormat!!)}")
            if (!isColorFormatSupported(colorFormat)) {
                reportError(IllegalStateException("Unsupported color format: $colorFormat"))
                return
            }
            synchronized(sizeLock) {
                if (format.containsKey(strideKey)) {
                    stride = format.getInteger(strideKey)
                }
                if (format.containsKey(sliceHeightKey)) {
                    sliceHeight = format.getInteger(sliceHeightKey)
                }
                // Stride and slice height never fall below the visible size. Width 1920 with
                // stride 2048 keeps 2048, while a reported stride of 1800 is raised to 1920.
                stride = max(width ?: 0, stride ?: 0)
                sliceHeight = max(height ?: 0, sliceHeight ?: 0)
                LogUtil.logDebug(tag, "Frame stride/slice: $stride x $sliceHeight")
            }
        }
    }

    private fun formatColor(i: Int): String = Integer.toHexString(i)


    /**
     * Returns OK at once when the loop is not running, including after reportError has stopped it.
     * Otherwise it clears running and blocks until the output loop job finishes. By then the
     * loop's finally block has drained, stopped and released the codec, so a release failure
     * recorded there in pendingError is returned here as ERROR and then cleared.
     */
    private fun releaseCodec(): VideoCodecStatus {
        if (!running) {
            LogUtil.logDebug(tag, "release: Decoder is not running")
            return VideoCodecStatus.OK
        }

        LogUtil.logDebug(tag, "releaseInternal: request stop")
        running = false
        runBlocking { stopOutputLoop() }

        pendingError?.let {
            LogUtil.logError(tag, "Media decoder release error ${RuntimeException(it)}")
            pendingError = null
            return VideoCodecStatus.ERROR
        }

        synchronized(codecLock) {
            codec = null
        }
        return VideoCodecStatus.OK
    }

    /**
     * Does not touch the codec itself. Clearing running makes the output loop exit and release the
     * codec; the exception is only kept in pendingError.
     */
    private fun reportError(e: Exception) {
        running = false
        pendingError = e
    }

    /**
     * Returns UNINITIALIZED before initDecode or after release, and ERR_PARAMETER for missing or
     * empty input. It returns NO_OUTPUT while waiting for a key frame or when no input buffer
     * frees up within 500 ms. Codec state failures give ERROR, and a queued image gives OK.
     */
    override fun decode(image: EncodedImage?, info: VideoDecoder.DecodeInfo?): VideoCodecStatus {

        val codec = synchronized(codecLock) {
            codec
        } ?: return VideoCodecStatus.UNINITIALIZED

        if (callback == null) return VideoCodecStatus.UNINITIALIZED

        if (image == null || image.buffer == null) {
            Log.e(tag, "decode() - no input data")
            return VideoCodecStatus.ERR_PARAMETER
        }

        val size = image.buffer!!.remaining()
        if (size == 0) {
            Log.e(tag, "decode() - input buffer empty")
            return VideoCodecStatus.ERR_PARAMETER
        }

        // Identity comparison works here because FrameType is an enum.
        if (keyFrameRequired && image.frameType !== EncodedImage.FrameType.VideoFrameKey) {
            LogUtil.logError(tag, "decode() - key frame required first.")
            return VideoCodecStatus.NO_OUTPUT
        }

        val index = try {
            codec.dequeueInputBuffer(inputTimeoutUs)
        } catch (e: IllegalStateException) {
            LogUtil.logError(tag, "dequeueInputBuffer failed: $e")
            return VideoCodecStatus.ERROR
        }
        if (index < 0) {
            LogUtil.logWarning(tag, "decode() - no available input buffer")
            return VideoCodecStatus.NO_OUTPUT
        }

        val buffer = try { codec.getInputBuffer(index) } catch (e: IllegalStateException) {
            LogUtil.logError(tag, "getInputBuffer failed: $e")
            return VideoCodecStatus.ERROR
        }

        // The capacity check runs before anything is copied, so an image that is too large adds
        // nothing to pendingFrames.
        if (buffer!!.capacity() < size) {
            LogUtil.logError(tag, "HW input buffer too small: cap=${buffer.capacity()} need=$size")
            return VideoCodecStatus.ERROR
        }


        // clear resets position and limit before the copy. put advances image.buffer's position,
        // which is why size was read beforehand.
        buffer.clear()
        buffer.put(image.buffer)
        // Offered before queueing, so the entry already exists when the matching output can appear
        // on the loop thread.
        pendingFrames?.offer(FrameInfo(SystemClock.elapsedRealtime(), image.rotation))

        // Capture time goes to the codec in µs and comes back multiplied by 1000. For example,
        // 33_000_000 ns becomes 33_000 µs and returns as 33_000_000 ns; only sub-microsecond
        // precision is lost.
        val presentationTimeUs = TimeUnit.NANOSECONDS.toMicros(image.captureTimeNs)
        try {
            codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0)
        } catch (e: IllegalStateException) {
            LogUtil.logError(tag, "queueInputBuffer failed: $e")
            pendingFrames?.pollLast()
            return VideoCodecStatus.ERROR
        }

        if (keyFrameRequired) keyFrameRequired = false

        return VideoCodecStatus.OK
    }

    override fun getImplementationName(): String? {
        return codecName
    }

    /**
     * The callback is stored before the codec exists, so decode and the output loop can use it as
     * soon as initCodec succeeds.
     */
    override fun initDecode(settings: VideoDecoder.Settings, callback: VideoDecoder.Callback): VideoCodecStatus {
        this.callback = callback
        return initCodec(settings.width, settings.height)
    }

    /**
     * Performs one output poll per call and is called back to back by the loop. With no valid
     * surface, no codec, or running false, it returns without dequeuing. A format change updates
     * the size fields, and other negative indices are ignored. A real buffer index is rendered (or
     * dropped while paused) and then reported on the processing thread.
     */
    private fun deliverDecodedFrame(info: BufferInfo) {
        try {
            val surface = outputSurface
            val codec = synchronized(codecLock) { codec }

            if (surface == null || !surface.isValid || codec == null || !running) return

            val index = codec.dequeueOutputBuffer(info, outputTimeoutUs)
            when {
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    codec.outputFormat?.let { onOutputFormatChanged(it) }
                }
                index == MediaCodec.INFO_TRY_AGAIN_LATER ||
                index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ||
                index < 0 -> {
                }
                else -> {

                    // Pacing applies only to the two listed models: render times are pushed so
                    // consecutive frames are at least 16 ms apart. For example, with the last
                    // render at 1000 ms and now 1010 ms, delta is 10 and the target becomes 1016
                    // ms; at 1030 ms it stays 1030. Other models render immediately.
                    if (!renderNow) {
                        val model = Build.MODEL
                        if (model == "NEWLAND-NLVT200-590527" || model == "rk3568") {
                            var targetTime = System.nanoTime() / 1_000_000
                            if (lastRenderTimeMs != 0L) {
                                val delta = targetTime - lastRenderTimeMs
                                if (delta < 16) {             // 小于一帧（约 16 ms）
                                    val patch = 16 - delta
                                    targetTime += patch       // 往后推，保持节奏
                                }
                            }
                            lastRenderTimeMs = targetTime
                            sizeFixed = true
                            // The ms target is converted back to ns on the System.nanoTime clock,
                            // which is the clock releaseOutputBuffer uses for render timestamps.
                            codec.releaseOutputBuffer(index, targetTime * 1_000_000)
                        } else
                            codec.releaseOutputBuffer(index, true)
                    } else codec.releaseOutputBuffer(index, false)

                    // Copied before the launch because info is reused by the very next poll.
                    val presentationTimeUs = info.presentationTimeUs
                    processingScope.launch {
                        try {
                            val frame = pendingFrames?.poll()

                            val elapsedMs = if (frame != null) (SystemClock.elapsedRealtime() - frame.timestamp).toInt() else null
                            val rotation = frame?.rotation ?: 0
                            // No decoded pixels are copied into this buffer; the picture itself
                            // goes to the surface. The callback receives a frame of the current
                            // size (1920x1080 once the size is cleared) with the paired rotation
                            // and latency.
                            val (usedWidth, usedHeight) = synchronized(sizeLock) { Pair(width ?: 1920, height ?: 1080) }
                            val i420Buffer = JavaI420Buffer.allocate(usedWidth, usedHeight)
                            val videoFrame = VideoFrame(i420Buffer, rotation, presentationTimeUs * 1000)
                            callback?.onDecodedFrame(videoFrame, elapsedMs, null)
                            // Released as soon as the callback returns, so a consumer that keeps
                            // the frame must retain it itself.
                            videoFrame.release()
                        } catch (e: Throwable) {
                            LogUtil.logError(tag, "onDecodedFrame failed: $e")
                        }
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // CodecException extends IllegalStateException. Transient ones are only logged and the
            // loop polls again; any other exception stops the loop through reportError.
            LogUtil.logError(tag, "deliverDecodedFrame surface=$outputSurface failed: $e")
            if (e !is MediaCodec.CodecException || !e.isTransient) reportError(e)
        }
    }


    /**
     * Full teardown. releaseCodec stops the loop, then any remaining loop is awaited and whatever
     * codec is still referenced is stopped and released. All state and configuration fields are
     * then cleared and the processing thread is shut down. Afterwards initDecode gets
     * FALLBACK_SOFTWARE because codecName is null.
     */
    fun destroy2() {
        Log.d(tag, "destroy()")
        runCatching { releaseCodec() }

        runBlocking {
            stopOutputLoop()
        }

        synchronized(codecLock) {
            runCatching { codec?.let { stopQuietly(it) } }
            runCatching { codec?.let { releaseQuietly(it) } }
            codec = null
        }

        running = false
        pendingError = null
        callback = null
        pendingFrames?.clear()
        pendingFrames = LinkedBlockingDeque()
        // Ends the single processing thread, so frame deliveries no longer have that thread to run
        // on.
        processingContext.close()

        codecName = null
        codecType = null
        colorFormat = null
        width = null
        height = null
        stride = null
        sliceHeight = null
        outputSurface = null
        logFileStorage = null
        pendingError = null

        LogUtil.logDebug(tag, "destroy() completed.")
    }

    /**
     * Queues an empty end-of-stream input, waiting up to 10 ms for a slot. It then discards
     * outputs in 10 ms polls until a buffer with the EOS flag appears or maxMs has passed; with
     * 120 ms that is about twelve empty polls at most. Exceptions from dequeueOutputBuffer reach
     * the caller.
     */
    fun drainCodec(codec: MediaCodec, maxMs: Long) {
        try {
            // 发 EOS
            val ii = codec.dequeueInputBuffer(10_000)
            if (ii >= 0) codec.queueInputBuffer(ii, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        } catch (_: Throwable) {}

        val bufferInfo = BufferInfo()
        val deadline = SystemClock.elapsedRealtime() + maxMs
        while (SystemClock.elapsedRealtime() < deadline) {
            val oi = codec.dequeueOutputBuffer(bufferInfo, 10_000)
            when {
                oi == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> { /* 忽略 */ }
                oi == MediaCodec.INFO_TRY_AGAIN_LATER -> { /* 下一轮 */ }
                oi == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> { /* 忽略 */ }
                oi < 0 -> { /* 忽略 */ }
                else -> {
                    val eos =  (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    // 不渲染，直接释放占位
                    codec.releaseOutputBuffer(oi, /*render*/ false)
                    if (eos) break
                }
            }
        }
    }

    /**
     * Stops the loop and releases the codec through releaseCodec, then drops the callback and the
     * queued frame info. The codec name, the surface and the processing thread are kept, so
     * initDecode can run again.
     */
    override fun release(): VideoCodecStatus {
        Logging.d(tag, "release() called")
        val status = releaseCodec()
        callback = null
        pendingFrames?.clear()
        return status
    }

    /**
     * Affects only the validity check in each poll and the next configure. A codec that is already
     * running keeps rendering to the surface it was configured with.
     */
    fun setOutputSurface (surface: Surface?) {
        outputSurface = surface
    }

    /**
     * 供输出线程使用：在输出线程里执行释放动作。
     */
    fun releaseOnOutputThread() {
        LogUtil.logDebug(tag, "Releasing MediaCodec on output thread.")
        // Called from the output loop's finally block after polling has stopped, so draining here
        // cannot race with deliverDecodedFrame. A release failure is stored in pendingError, which
        // releaseCodec reads after its join.
        val c = synchronized(codecLock) { codec } ?: return
        runCatching {
            // 发送 EOS 并吃掉最后帧，尽量减少驱动悬挂
            drainCodec(c, 120L)
        }
        runCatching { c.stop() }.onFailure { t ->
            LogUtil.logError(tag, "MediaCodec.stop failed: $t")
        }
        runCatching { c.release() }.onFailure { t ->
            LogUtil.logError(tag, "MediaCodec.release failed: $t")
            pendingError = (t as? Exception)
        }
        synchronized(codecLock) { codec = null }
        LogUtil.logDebug(tag, "Release on output thread done.")
    }

    /** 启动输出循环。 */
    fun startOutputLoop() {
        // Returns early only when a loop job is active and running is still true. A job still
        // finishing after running went false gets a successor that waits for it.
        if (outputJob?.isActive == true && running) return
        LogUtil.logDebug(tag, "startOutputLoop: active=${outputJob?.isActive} running=$running")
        running = true

        // Runs asynchronously so the caller does not block on the previous loop; the old job is
        // joined before the new one starts, so two loops never drain the same codec. outputJob
        // points to the new loop as soon as this returns.
        val previousJob = outputJob
        outputJob = loopScope.launch {
            previousJob?.join()

            // This inner job does the polling, and the outer job joins it. Joining outputJob
            // therefore waits until the codec has been released.
            callbackScope.launch {
                val info = BufferInfo()
                try {
                    while (isActive && running) {
                        deliverDecodedFrame(info)
                    }
                } catch (e: CancellationException) {
                    LogUtil.logWarning(tag, "OutputLoop cancelled")
                } catch (e: Exception) {
                    LogUtil.logError(tag, "OutputLoop error: $e")
                } finally {
                    LogUtil.logError(tag, "OutputLoop finally -> safeReleaseOnOutputThread")
                    releaseOnOutputThread()

                }
            }.join()
        }
    }

    /**
     * Waits rather than cancels. Callers must clear running first, because the loop ends only when
     * running is false; otherwise this join does not return.
     */
    private suspend fun stopOutputLoop() {
        outputJob?.join()
        outputJob = null
    }

}
