/*
 * Adapts an Android MediaCodec decoder to WebRTC's VideoDecoder interface and renders decoded
 * pictures directly onto a Surface. decode() copies each encoded frame into a codec input buffer
 * and appends a FrameInfo (enqueue time and rotation) to a FIFO queue. A dedicated output thread
 * dequeues output buffers, renders or drops them, and for each one launches a coroutine that
 * delivers a blank I420 frame of the current size to the WebRTC callback, paired with the oldest
 * queued FrameInfo. Frame size and stride are shared under sizeLock, while the volatile running
 * and releaseError fields coordinate shutdown between the calling thread and the output thread.
 * initDecode must come before decode, and a size change is handled by a full release followed by a
 * fresh init.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.IRtcControl
import com.veltetro.movingrtc.utils.DebouncingUtils
import com.veltetro.movingrtc.utils.LogUtil
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.webrtc.EncodedImage
import org.webrtc.JavaI420Buffer
import org.webrtc.Logging
import org.webrtc.VideoCodecStatus
import org.webrtc.VideoDecoder
import org.webrtc.VideoFrame

/**
 * colorFormat must be non-null by the time initDecodeInternal runs, because it is unwrapped with
 * !! when the codec is configured; onOutputFormatChanged may later replace it with the codec's
 * reported format.
 */
class TYAndroidVideoDecoder3(
    val outputSurface: Surface?,
    val rtcControl: IRtcControl?,
    private val codecName: String,
    private val codecType: VideoCodecMimeType,
    private var colorFormat: Int?
) : VideoDecoder {
    /**
     * Records when a frame was queued for decoding and its rotation, so the output side can
     * compute decode latency and pass the rotation on with the matching output buffer.
     */
    class FrameInfo(
        val timestampMs: Long,
        val rotation: Int
    ) {}

    /**
     * Guards frameWidth, frameHeight, stride and sliceHeight, which are read and written by the
     * decode thread, the output thread and the delivery coroutines.
     */
    private val sizeLock = Any()
    private var outputThread: Thread? = null
    /**
     * dequeueInputBuffer waits up to 3 s and dequeueOutputBuffer up to 1 s; the shorter output
     * wait bounds how long the output loop takes to notice that running was cleared.
     */
    private val inputTimeoutUs: Long = 3000000 // 3000ms
    private val outputTimeoutUs: Long = 1000000 // 1000ms
    private val joinTimeoutMs: Long = 1000

    private var callback: VideoDecoder.Callback? = null

    /**
     * Uses Dispatchers.Default, so the callback's onDecodedFrame runs on the shared coroutine pool
     * rather than on the output thread.
     */
    private var scope = CoroutineScope(Job() + Dispatchers.Default)
    /**
     * One entry is offered per queued input and one is polled per output buffer, so decode latency
     * is correct only while inputs and outputs stay one-to-one and in order.
     */
    private var frameInfoQueue: BlockingDeque<FrameInfo>? = LinkedBlockingDeque()

    companion object {
        // Shared by every instance: when true, output buffers are returned to the codec without
        // rendering, but the callback still receives a frame for each.
        var dropOutput = false
    }

    /**
     * The instance hash code serves as the log tag, which keeps messages from concurrent decoders
     * apart.
     */
    private var logTag = this@TYAndroidVideoDecoder3.hashCode().toString()
    private var mediaCodec: MediaCodec? = null
    private val strideKey = MediaFormat.KEY_STRIDE
    private val sliceHeightKey = MediaFormat.KEY_SLICE_HEIGHT
    private val cropLeftKey = "crop-left"
    private val cropRightKey = "crop-right"
    private val cropTopKey = "crop-top"
    private val cropBottomKey = "crop-bottom"
    /**
     * These are null until initDecodeInternal sets them; decode unwraps frameWidth and frameHeight
     * with !!, so it depends on init having run first.
     */
    private var frameWidth: Int? = null
    private var frameHeight: Int? = null
    private var stride: Int? = null
    private var sliceHeight: Int? = null
    /**
     * Set by every init, so after any reinit decode() rejects delta frames until a key frame has
     * been queued.
     */
    private var keyFrameRequired: Boolean = false;
    /**
     * Set to true only in the paced-render branch of deliverDecodedFrame; onOutputFormatChanged
     * checks it to decide whether a size change is fatal.
     */
    private var hasDecodedFirstFrame: Boolean = false
    /**
     * Written by init, release and reportError on other threads and read in the output loop, so it
     * is volatile to make the change visible without locking.
     */
    @Volatile
    private var running: Boolean = false
    /**
     * Filled either by releaseOnOutputThread when codec.release() throws or by reportError;
     * releaseInternal turns a non-null value into an ERROR status and clears it.
     */
    @Volatile
    private var releaseError: Exception? = null
    /**
     * Holds the last render time in elapsedRealtime milliseconds, with 0 meaning nothing has been
     * rendered yet; only the paced-render branch reads or writes it.
     */
    private var lastReleaseTimeMs: Long = 0

    /**
     * running must already be true when the thread starts, otherwise the loop exits at once and
     * the codec is released straight away.
     */
    private fun createOutputThread(): Thread {
        return object : Thread("TYAndroidVideoDecoder.outputThread") {
            override fun run() {
                while (running) {
                    deliverDecodedFrame()
                }
                // The codec is stopped and released on this thread only after the loop exits, so
                // no dequeueOutputBuffer call can overlap with stop().
                releaseOnOutputThread()
            }
        }
    }

    /**
     * Handles at most one output event per call: either a format change or one output buffer,
     * which is released to the surface and then reported to the callback asynchronously.
     */
    private fun deliverDecodedFrame(): Unit {
        try {
            val info = MediaCodec.BufferInfo()
            // Returns null when mediaCodec is null; negative values mean a timeout or another
            // informational code, and both cases are only logged.
            val result = mediaCodec?.dequeueOutputBuffer(info, outputTimeoutUs)

            // A format change carries no picture, so the method returns after updating size and
            // colour state and consumes no FrameInfo.
            if (result != null && result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onOutputFormatChanged(mediaCodec?.outputFormat)
                return
            } else if (result == null || result < 0) {
                Log.v(logTag, "dequeueOutputBuffer returned $result")
                return
            }

            // Only one device model gets paced, timestamped rendering; every other model renders
            // immediately with releaseOutputBuffer(result, true).
            if (dropOutput == false) {
                // Device-specific pacing of the render timestamp.
                if (Build.MODEL.equals("NEWLAND-NLVT200-590527")) {
                    // The value is in milliseconds despite its name and is converted to
                    // nanoseconds when the buffer is released. Example: if the previous render was
                    // at 1000 and now is 1010, the diff of 10 is under 16, so the render time
                    // becomes 1020, and 1020 is stored as the new last time.
                    var presentationTimeNs = SystemClock.elapsedRealtime()
                    if (lastReleaseTimeMs!=0L) {
                        val diff = presentationTimeNs - lastReleaseTimeMs
                        if (diff < 16) {
                            presentationTimeNs += diff
                        }
                    }
                    lastReleaseTimeMs = presentationTimeNs
                    hasDecodedFirstFrame = true
                    // elapsedRealtime milliseconds times 1000 times 1000 gives nanoseconds on the
                    // same clock base as System.nanoTime, which releaseOutputBuffer with a
                    // timestamp expects.
                    mediaCodec?.releaseOutputBuffer(result, presentationTimeNs * 1000 * 1000);
                } else {
                    mediaCodec?.releaseOutputBuffer(result, true)
                }
            } else {
                // Returns the buffer to the codec without drawing it, so nothing reaches the
                // surface while dropOutput is set.
                mediaCodec?.releaseOutputBuffer(result, false)
            }

            // The image is rendered to the surface; the callback receives a blank buffer of the current size.
            val frameInfo = frameInfoQueue?.poll()
            // info and frameInfo are captured before launch, so the coroutine still sees this
            // buffer's values after the loop moves on to the next dequeue.
            scope.launch {
                try {
                    var decodeTimeMs: Int? = null
                    var rotation: Int = 0
                    if (frameInfo != null) {
                        // Latency runs from the moment decode() queued the input to the moment
                        // this coroutine runs; if the queue was empty, decodeTimeMs stays null and
                        // rotation stays 0.
                        decodeTimeMs = (SystemClock.elapsedRealtime() - frameInfo.timestampMs).toInt()
                        rotation = frameInfo.rotation
                    }

                    // Falls back to 1920x1080 when no size has been set yet, so allocate always
                    // gets positive dimensions.
                    val (width, height) = synchronized(sizeLock) { Pair(frameWidth ?: 1920, frameHeight ?: 1080) }
                    val frameBuffer: VideoFrame.Buffer = JavaI420Buffer.allocate(width,height)
                    // Converts the codec's microsecond presentation time back to nanoseconds, for
                    // example 33000 µs becomes 33000000 ns, which matches the captureTimeNs that
                    // decode() converted down.
                    var timestampNS: Long = info.presentationTimeUs * 1000
                    val frame = VideoFrame(frameBuffer, rotation, timestampNS)
                    callback?.onDecodedFrame(frame, decodeTimeMs, null)
                    // The callback is expected to retain the frame if it keeps it; this release
                    // drops the reference taken when the frame was created.
                    frame.release()
                } catch (e: Exception) { LogUtil.e(logTag, "onDecodedFrame failed"+e) }
            }
        } catch (e: IllegalStateException) {
            LogUtil.e(logTag, "deliverDecodedFrame gameViewsurface=$outputSurface failed:" + e)
            e.printStackTrace()
        }
    }

    /**
     * Returns FALLBACK_SOFTWARE for a second init while an output thread exists and for any codec
     * creation or configure failure, and OK only after the output thread has started.
     */
    private fun initDecodeInternal(width: Int, height: Int): VideoCodecStatus {
        LogUtil.c(logTag, "initDecodeInternal name: $codecName type: $codecType + width: $width height: $height surface: $outputSurface")
        // releaseInternal nulls outputThread in its finally block, so after a release this check
        // lets init run again.
        if (outputThread != null) {
            LogUtil.e(logTag, "initDecodeInternale called while the codec is already running.")
            return VideoCodecStatus.FALLBACK_SOFTWARE
        }

        // Stride and slice height start equal to the frame size and may grow later when the codec
        // reports its own values in a format change.
        frameWidth = width
        frameHeight = height
        stride = width
        sliceHeight = height
        hasDecodedFirstFrame = false
        keyFrameRequired = true
        LogUtil.e(logTag, " width: $frameWidth"
                + " height:" + frameHeight
                + " stride:" + stride
                + " sliceHeight:" + sliceHeight
                + " hasDecodedFirstFrame:" + hasDecodedFirstFrame
                + " keyFrameRequired:" + keyFrameRequired)
        try {
            // The codec is created by exact component name, so a name that is missing on the
            // device fails here with IllegalArgumentException or IOException.
            mediaCodec = MediaCodec.createByCodecName(codecName)
        } catch (e: IOException) {
            // Each creation failure passes the same fixed message to rtcControl.setLocalOffer
            // before asking WebRTC to fall back to software decoding.
            rtcControl?.setLocalOffer("解码器失败")
            LogUtil.e(logTag, "Cannot create media decoder " + codecName + "  e: " + e)
            return VideoCodecStatus.FALLBACK_SOFTWARE
        } catch (e: IllegalArgumentException) {
            rtcControl?.setLocalOffer("解码器失败")
            LogUtil.e(logTag, "Cannot create media decoder " + codecName + "   e: " + e)
            return VideoCodecStatus.FALLBACK_SOFTWARE
        } catch (e: IllegalStateException) {
            rtcControl?.setLocalOffer("解码器失败")
            LogUtil.e(logTag, "Cannot create media decoder " + codecName + "  e: " + e)
            return VideoCodecStatus.FALLBACK_SOFTWARE
        }

        try {
            // The codec's width and height come from the settings given to init or from
            // reinitForSize, not from the stream.
            val format = MediaFormat.createVideoFormat(codecType.mimeType(), frameWidth!!, frameHeight!!)
            LogUtil.e(logTag, " codecType!!.mimeType(): " + codecType!!.mimeType() + " height:" + frameHeight!!+ " width:" + frameWidth!!+ " ")
            // The remaining integer keys are vendor-specific hints; a decoder that does not
            // recognise a key just ignores it, so the same format can be used across chipsets.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat!!)

            // 添加海思配置项
            format.setInteger("hisi-dec-input-buffer-num", 3)
            format.setInteger("hisi-dec-output-buffer-num", 2)
            format.setInteger("low-latency", 1)
            format.setInteger(MediaFormat.KEY_OPERATING_RATE,Short.MAX_VALUE.toInt())
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)
            // 禁用后处理（如去隔行、锐化）
            format.setInteger("no-post-process", 1)
            // 禁用帧率补偿（防止插帧）
            format.setInteger("auto-frc", 0)

            // 海思厂商私有参数
            format.setInteger("hisi-dec-low-latency-mode", 1)
            format.setInteger("hisi-dec-drop-frame", 0)  // 禁止丢帧
            // 优先级设置（0=最高优先级）
            format.setInteger(MediaFormat.KEY_PRIORITY, 1)


            // 添加 amlogic 配置项
            format.setInteger("vendor.amlogic.decoder.low-latency", 1)
            format.setInteger("amvdpe.early-frame-enable", 1)
            format.setInteger("amvdpe.skip-loop-filter", 1)

            // 添加 rk 配置项
            format.setInteger("vendor.rk.decoder.low-latency", 1)
            format.setInteger("vendor.rk.decoder.drop-frame", 0)
            format.setInteger("vendor.rk.decoder.early-output-enable", 1)

            LogUtil.e(logTag, " colorFormat: $colorFormat ")
            LogUtil.e(logTag, " Surface isValid ${outputSurface?.isValid}    ")
            LogUtil.e(logTag, " Surface tostring ${outputSurface?.toString()}    ")

            // One device model gets configure flag 2 and all others get 0; in every case the
            // output Surface is attached, so the codec renders into it.
            if(Build.MODEL.equals("Hi3798MV320")) {
                mediaCodec!!.configure(format, outputSurface, null, 2)
            } else {
                mediaCodec!!.configure(format, outputSurface, null, 0)
            }

            mediaCodec!!.start()
        } catch (e: IllegalStateException) {
            LogUtil.e(logTag, "initDecode failed" + e)
            // Calling the public release() here also clears the callback and the FrameInfo queue,
            // so a caller must run initDecode again rather than only reinitForSize.
            release()
            return VideoCodecStatus.FALLBACK_SOFTWARE
        } catch (e: IllegalArgumentException) {
            LogUtil.e(logTag, "initDecode failed" + e)
            release()
            return VideoCodecStatus.FALLBACK_SOFTWARE
        }
        // Set only after start() succeeds, so the output loop never polls a codec that failed to
        // configure.
        running = true
        outputThread = createOutputThread()
        outputThread?.start()
        LogUtil.c(logTag, "initDecodeInternal done")
        return VideoCodecStatus.OK
    }

    /**
     * Compares by int value against TYVideoDecoderFactory.knownColorFormats; a null format is
     * never reported as supported.
     */
    private fun isColorFormatSupported(colorFormat: Int?): Boolean {
        for (supportedFormat in TYVideoDecoderFactory.knownColorFormats) {
            if (colorFormat != null && supportedFormat.toInt() == colorFormat) {
                return true
            }
        }
        return false
    }

    /**
     * Updates frame size, colour format, stride and slice height from the codec's new output
     * format. It stops the decoder through reportError on an unsupported colour format, and also
     * on a size change once the first frame has been rendered in the paced path.
     */
    private fun onOutputFormatChanged(format: MediaFormat?) {
        format?.let { mf ->
            Log.d(logTag, "Decoder format changed:" + mf)
            val newWidth: Int
            val newHeight: Int
            // Crop values are inclusive pixel indices, so the size is right minus left plus one;
            // for example, crop-left 0 and crop-right 1919 give a width of 1920.
            if (mf.containsKey(cropLeftKey) &&
                mf.containsKey(cropRightKey) &&
                mf.containsKey(cropBottomKey) &&
                mf.containsKey(cropTopKey)
            ) {
                newWidth = 1 + mf.getInteger(cropRightKey) - mf.getInteger(cropLeftKey)
                newHeight = 1 + mf.getInteger(cropBottomKey) - mf.getInteger(cropTopKey)
            } else {
                // Without all four crop keys, the full buffer width and height are used.
                newWidth = mf.getInteger(MediaFormat.KEY_WIDTH)
                newHeight = mf.getInteger(MediaFormat.KEY_HEIGHT)
            }
            synchronized(sizeLock) {
                // Any difference from the stored size, or a size not yet stored, counts as a
                // change.
                if (frameWidth == null || (newWidth != frameWidth!! || frameHeight==null || newHeight != frameHeight!!)) {

                    // reportError clears running, so the output loop ends and the codec is
                    // released on the output thread, and the stored error makes the next
                    // releaseInternal return ERROR.
                    if (hasDecodedFirstFrame) {
                        val errString =
                            "Unexpected size change." +
                                    "Configured $frameWidth * $frameHeight . " +
                                    "New $newWidth * $newHeight ."
                        reportError(RuntimeException(errString))
                        return
                    }

                    // A zero or negative crop-derived size is ignored and the old size is kept;
                    // because of the return, the colour and stride updates below are skipped as
                    // well.
                    if (newWidth <= 0 || newHeight <= 0) {
                        LogUtil.k(
                            logTag,
                            "Unexpected format dimensions. Configured $frameWidth * $frameHeight . New $newWidth * $newHeight . Skip it"
                        )
                        return
                    }

                    frameWidth = newWidth
                    frameHeight = newHeight
                }
            }

            // A format without a colour format key returns early, leaving stride and slice height
            // unchanged.
            if (mf.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                colorFormat = mf.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                if (!isColorFormatSupported(colorFormat)) {
                    val errString = "Unsuppored color format: $colorFormat";
                    reportError(java.lang.IllegalStateException(errString))
                    return
                }
            } else {
                return
            }

            synchronized(sizeLock) {
                if (mf.containsKey(strideKey)) {
                    stride = mf.getInteger(strideKey)
                }
                if (mf.containsKey(sliceHeightKey)) {
                    sliceHeight = mf.getInteger(sliceHeightKey)
                }

                LogUtil.c(logTag, "Frame stride and slice height: $stride x $sliceHeight");
                // Clamped so that neither is ever smaller than the visible size; for example, a
                // reported stride of 1280 with width 1920 becomes 1920, while 2048 is kept.
                stride = maxOf(frameWidth!!, stride!!)
                sliceHeight = maxOf(frameHeight!!, sliceHeight!!)
            }
        } }

    /**
     * Stop failures are only logged, but release failures are also stored in releaseError, so
     * releaseInternal can report them to WebRTC as ERROR.
     */
    private fun releaseOnOutputThread() {
        LogUtil.c(logTag, "Releasing MediaCodec on output thread.")
        try {
            mediaCodec?.stop()
        } catch (e: Exception) {
            LogUtil.e(logTag, "Media decoder stop failed." + e)
        }

        try {
            mediaCodec?.release()
        } catch (e: Exception) {
            LogUtil.e(logTag, "Media decoder release failed " + e)
            releaseError = e
        }

        LogUtil.c(logTag, "Release on output thread done.")
    }

    /**
     * Shuts down the output thread and the codec and returns OK, ERROR when a stored or thrown
     * error is found, or FALLBACK_SOFTWARE when releasing the codec throws.
     */
    private fun releaseInternal(): VideoCodecStatus {
        // Returns OK without touching the codec when no codec or output thread is left.
        if (!running && outputThread == null && mediaCodec == null) {
            LogUtil.c(logTag, "release: Decoder is not running")
            return VideoCodecStatus.OK
        }
        LogUtil.c(logTag, "Release on output thread")
        try {
            // Clearing running first lets the output loop exit within at most one output timeout;
            // the join waits up to joinTimeoutMs and then carries on even if the thread is still
            // alive.
            running = false
            // Wait for the output thread to exit, up to the join timeout.
            outputThread?.join(joinTimeoutMs)
            // A stored error, whether from the output thread's release or from reportError, is
            // consumed here; the finally block below still nulls mediaCodec and outputThread.
            if (releaseError != null) {
                LogUtil.e(logTag, "Media decoder release error " + RuntimeException(releaseError))
                releaseError = null
                return VideoCodecStatus.ERROR;
            }

            // The codec object is still referenced after the output thread's own stop and release,
            // so it is stopped and released again here; both helpers log and swallow their
            // exceptions.
            mediaCodec?.let { codec ->
                try {
                    val codecName = codecName ?: "unknown"
                    Logging.d(logTag, "Releasing codec: $codecName")
                    stopCodec(codec)
                    releaseCodec(codec)
                } catch (e: Exception) {
                    Logging.e(logTag, "Exception while releasing codec", e)
                    releaseError = e
                    return VideoCodecStatus.FALLBACK_SOFTWARE
                }
            } ?: run {
                Logging.w(logTag, "releaseInternal: codec is already null")
            }

        } catch (e: Exception) {
            LogUtil.e(logTag, "Media decoder release failed " + e)
            return VideoCodecStatus.ERROR;
        } finally {
            // Always runs, so a later initDecodeInternal passes its outputThread check even after
            // an error return.
            mediaCodec = null
            outputThread = null
        }

        return VideoCodecStatus.OK
    }

    /**
     * Logs and swallows any exception so that the rest of releaseInternal still runs.
     */
    private fun releaseCodec(codec: MediaCodec) {
        try {
            codec.release()
        } catch (e: IllegalStateException) {
            Logging.w(logTag, "release() failed: ${e.message}")
        } catch (e: Exception) {
            Logging.w(logTag, "Unexpected error during release(): ${e.message}")
        }
    }

    /**
     * Does not touch the codec itself: clearing running ends the output loop, which then releases
     * the codec, and the stored error is reported by the next releaseInternal.
     */
    private fun reportError(e: Exception) {
        running = false
        releaseError = e
    }

    /**
     * Logs and swallows any exception so that releaseCodec is still reached after a failed stop.
     */
    private fun stopCodec(codec: MediaCodec) {
        try {
            codec.stop()
        } catch (e: IllegalStateException) {
            Logging.w(logTag, "stop() failed: ${e.message}")
        } catch (e: Exception) {
            Logging.w(logTag, "Unexpected error during stop(): ${e.message}")
        }
    }


    /**
     * Returns UNINITIALIZED before init, ERR_PARAMETER for missing or empty data, NO_OUTPUT for
     * delta frames while a key frame is needed, and ERROR when no input buffer can be obtained or
     * queued.
     */
    override fun decode(frame: EncodedImage?, info: VideoDecoder.DecodeInfo?): VideoCodecStatus {
        if (mediaCodec == null || callback == null) {
            LogUtil.c(logTag, "decode uninitalized, codec: " + (mediaCodec != null) + ", callback: " + callback)
            return VideoCodecStatus.UNINITIALIZED
        }

        val buffer = frame?.buffer
        if (frame == null || buffer==null)  {
            Log.e(logTag, "decode(0 - no input data");
            return VideoCodecStatus.ERR_PARAMETER;
        }
        // The whole remaining region of the encoded buffer is copied and queued as one access
        // unit.
        val size = buffer.remaining()
        if (size == 0) {
            Log.e(logTag, "decode() - input buffer empty")
            return VideoCodecStatus.ERR_PARAMETER
        }

        if(!DebouncingUtils.eventActionEnable) {
            Log.e(logTag, "decode() - rame.buffer :" + size)
        }

        // Load dimensions under the size lock.
        val width: Int
        val height: Int
        synchronized(sizeLock) {
            // These are non-null only after an init on this instance; decode before any init is
            // already turned away by the mediaCodec null check.
            width = frameWidth!!
            height = frameHeight!!
        }

        // A product of 0 means the frame carries no size, so no reinit happens; otherwise, for
        // example, a 1280x720 frame arriving at a 1920x1080 decoder triggers release and re-init
        // at 1280x720.
        if (frame.encodedWidth * frame.encodedHeight > 0 && (frame.encodedWidth != width || frame.encodedHeight != height)) {
            LogUtil.e(logTag,"decode() -  state_change "
                    +" frame.encodedWidth " + frame.encodedWidth
                    +"  frame.encodedHeight " + frame.encodedHeight
                    +"  width " + width
                    +"   height" + height)
            val ret = reinitForSize(frame.encodedWidth, frame.encodedHeight)
            if (ret != VideoCodecStatus.OK) {
                return ret
            }
        }

        // Always start with a complete key frame.
        if (keyFrameRequired) {
            // This also rejects the delta frame that arrived right after a size-triggered reinit,
            // because init sets keyFrameRequired again.
            if (frame.frameType != EncodedImage.FrameType.VideoFrameKey) {
                LogUtil.e(logTag, "decode() - key frame required first.")
                return VideoCodecStatus.NO_OUTPUT
            }
        }

        // Get input buffer.
        val index: Int
        try {
            // Blocks for up to inputTimeoutUs; a negative index after that wait means the codec
            // has not freed any input buffer.
            index = mediaCodec?.dequeueInputBuffer(inputTimeoutUs)!!
        } catch (e: IllegalStateException) {
            LogUtil.e(logTag,"decode() - no HW buffers available; decoder falling behind.")
            return VideoCodecStatus.ERROR
        }
        if (index < 0) {
            LogUtil.e(logTag,"decode() - no HW buffers available; decoder falling behind.")
            return VideoCodecStatus.ERROR
        }

        val inputBuffer: ByteBuffer
        try {
            inputBuffer = mediaCodec?.getInputBuffer(index)!!
        } catch (e: IllegalStateException) {
            LogUtil.e(logTag, "decode() - getInputBuffers failed " + e)
            return VideoCodecStatus.ERROR
        }

        if (inputBuffer.capacity() < size) {
            LogUtil.e(logTag, "decode(0 - HW buffer too small")
            return VideoCodecStatus.ERROR
        }

        // Copies from the frame's buffer and advances its position, after the capacity check has
        // confirmed the data fits.
        inputBuffer.put(frame.buffer)
        // Offered before queueInputBuffer so the entry is already in place when the matching
        // output appears; the output thread polls from the head of the queue.
        frameInfoQueue?.offer(FrameInfo(SystemClock.elapsedRealtime(), frame.rotation))
        // Capture time in nanoseconds becomes microseconds for the codec, for example 5000000 ns
        // becomes 5000 µs; deliverDecodedFrame converts it back.
        val presentationTimeUs = TimeUnit.NANOSECONDS.toMicros(frame.captureTimeNs)
        try {
            mediaCodec?.queueInputBuffer(index, 0, size, presentationTimeUs, 0);
        } catch (e: IllegalStateException) {
            LogUtil.e(logTag, "queueInputBuffer failed " + e);
            // Removes the entry just added so the queue stays in step with the inputs the codec
            // actually accepted.
            frameInfoQueue?.pollLast();
            return VideoCodecStatus.ERROR
        }
        // Cleared only after a key frame has been queued successfully, so a failed queue keeps the
        // decoder waiting for a key frame.
        if (keyFrameRequired) {
            keyFrameRequired = false
        }
        return VideoCodecStatus.OK
    }

    override fun getImplementationName(): String? {
        return codecName
    }

    /**
     * The callback must be stored before init, because decode() returns UNINITIALIZED while it is
     * null.
     */
    override fun initDecode(settings: VideoDecoder.Settings, callback: VideoDecoder.Callback): VideoCodecStatus {
        this.callback = callback
        return initDecodeInternal(settings.width, settings.height);
    }

    /**
     * Keeps the current callback, unlike release(), so decoding can go on at the new size; a
     * failed release status is returned without re-initialising.
     */
    fun reinitForSize(width: Int, height: Int): VideoCodecStatus {
        val status = releaseInternal()
        if (status !== VideoCodecStatus.OK) {
            return status
        }
        return initDecodeInternal(width, height)
    }

    /**
     * Returns the status of releaseInternal, but clears the callback and the FrameInfo queue in
     * every case.
     */
    override fun release(): VideoCodecStatus {
        Logging.d(logTag, "release initDecodeInternal")
        val status =  releaseInternal()
        // With the callback null, decode() returns UNINITIALIZED until initDecode supplies a new
        // one.
        callback = null
        frameInfoQueue!!.clear()
        return status
    }
}
