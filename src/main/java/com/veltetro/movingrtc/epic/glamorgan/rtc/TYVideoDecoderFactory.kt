/*
 * Builds WebRTC video decoders from the platform MediaCodec list. On construction it scans
 * decoders and, for AVC or HEVC ones not named with the listed software prefixes, logs their color
 * formats and records them in the companion lists shared by all instances. getSupportedCodecs and
 * createDecoder both rely on findCodecInfo, which picks the first decoder whose MIME type matches
 * and that offers a format from knownColorFormats. createDecoder keeps the decoder it builds so
 * that setSurface and releaseDecoder can reach it.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.view.Surface
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.IRtcControl
import com.veltetro.movingrtc.utils.LogUtil
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoDecoder
import org.webrtc.VideoDecoderFactory

class TYVideoDecoderFactory(private var surface: Surface?, private var rtcControl: IRtcControl?) : VideoDecoderFactory {

    private val logTag: String = TYVideoDecoderFactory::class.java.name
    /**
     * Only the latest decoder is held; createDecoder destroys the previous one before replacing
     * it.
     */
    private var decoder: TYAndroidVideoDecoder? = null

    init {
        // The list lives in the companion object, so it is emptied before each scan instead of
        // keeping entries from an earlier factory.
        decoderColorFormats.clear()
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.forEach { codecInfo ->
            if (!codecInfo.isEncoder) {
                codecInfo.supportedTypes.forEach { mimeType ->
                    try {
                        val currentCodecName = codecInfo.name

                        codecInfo.supportedTypes.forEach { mimeType ->
                            val mime = mimeType
                            val isTargetMimeType = mimeType == MediaFormat.MIMETYPE_VIDEO_AVC || mimeType == MediaFormat.MIMETYPE_VIDEO_HEVC
                            // Decoders whose names start with these prefixes count as software and
                            // are skipped, so only the remaining AVC/HEVC decoders feed the lists.
                            val isHardwareCodec = !currentCodecName.startsWith("OMX.google") &&
                                    !currentCodecName.startsWith("c2.android")

                            if (isTargetMimeType && isHardwareCodec) {
                                val codecCapabilities = codecInfo.getCapabilitiesForType(mimeType)
                                val colorFormats = codecCapabilities.colorFormats
                                val colorFormatsString = colorFormats.joinToString(", ") { format ->
                                    when (format) {
                                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible -> "YUV420Flexible"
                                        MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888 -> "32bitARGB "
                                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar -> "YUV420SemiPlanar"
                                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar -> "YUV420PackedSemiPlanar"
                                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar -> "COLOR_FormatYUV420PackedPlanar"
                                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar -> "COLOR_FormatYUV420Planar"
                                        else -> "unsupported"
                                    }


                                }

                                LogUtil.logInfo(logTag,"硬解器: $currentCodecName, MIME: $mime, colorFormats: [$colorFormatsString]")
                                // Each format enters decoderColorFormats at most once. Formats new
                                // to knownColorFormats are appended after the built-in entries, so
                                // matching tries them last.
                                colorFormats.forEach { format ->
                                    if (!decoderColorFormats.contains(format)) {
                                        decoderColorFormats.add(format)
                                    }
                                    if (!knownColorFormats.contains(format)) {
                                        knownColorFormats.add(format)
                                    }
                                }

                            }

                        }

                    } catch (e: Exception) {
                        // A failure on one codec is logged and the scan moves on to the next MIME
                        // type.
                        LogUtil.logWarning(logTag,"Error querying capabilities for $mimeType from ${codecInfo.name}: ${e.message}")
                    }
                }
            }
        }
        LogUtil.logError(logTag," Surface isValid " +surface?.isValid+ "    ")
    }


    /**
     * Later createDecoder calls still work after this, because matching reads knownColorFormats,
     * not decoderColorFormats.
     */
    fun releaseDecoder() {
        decoderColorFormats.clear()
        decoder?.destroy2()
        decoder = null
    }

    /**
     * The first supported type equal to the requested MIME type decides the result: true if any of
     * that codec's color formats appears in knownColorFormats.
     */
    private fun isCodecSupported(mediaCodecInfo: MediaCodecInfo, videoCodecMimeType: VideoCodecMimeType): Boolean {
        mediaCodecInfo.supportedTypes.forEach { mineType ->
            if (videoCodecMimeType.mimeType() == mineType) {
                return findMatchingColorFormat(knownColorFormats, mediaCodecInfo.getCapabilitiesForType(videoCodecMimeType.mimeType())) != null;
            }

        }
        return false;
    }

      /**
       * No hardware filter applies here, so a software decoder that passes isCodecSupported can
       * also be returned.
       */
      private fun findCodecInfo(videoCodecMimeType: VideoCodecMimeType): MediaCodecInfo? {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.forEach { mediaCodecInfo ->

            if (!mediaCodecInfo.isEncoder && isCodecSupported(mediaCodecInfo, videoCodecMimeType)) {
               return mediaCodecInfo
            }
        }
        return null
    }

    fun setSurface(surface: Surface?) {
        this.surface = surface
        decoder?.setOutputSurface(surface)
    }

    override fun createDecoder(videoCodecInfo: VideoCodecInfo?): VideoDecoder? {
        val videoCodecMimeType = videoCodecInfo?.name?.let { VideoCodecMimeType.valueOf(it) }
        videoCodecMimeType?.let {
            return findCodecInfo(it)?.let { mediaCodecInfo ->
                decoder?.destroy2()
                // The format passed in is the earliest knownColorFormats entry this codec offers.
                // For example, a codec offering YUV420SemiPlanar and YUV420Flexible gets
                // YUV420Flexible, which is listed first.
                decoder = TYAndroidVideoDecoder(mediaCodecInfo.name, videoCodecMimeType, findMatchingColorFormat(knownColorFormats, mediaCodecInfo.getCapabilitiesForType(videoCodecMimeType.mimeType())), surface, rtcControl)
                decoder
            }
        }

        return null
    }

    /**
     * The outer loop runs over the preference list, so priority comes from the first argument
     * rather than from the codec's own order; returns null when the two share no format.
     */
    private fun findMatchingColorFormat(decoderSupportedColorFormats: List<Int>, capabilities: MediaCodecInfo.CodecCapabilities): Int? {
        decoderSupportedColorFormats.forEach { decoderColorFormat ->
            capabilities.colorFormats.forEach { codecColorFormat ->
                if (codecColorFormat == decoderColorFormat) {
                    return decoderColorFormat
                }
            }
        }
        return null

    }

    /**
     * SDP format parameters per codec: fixed H.264 profile and packetization values and an H.265
     * profile-id; every other codec gets an empty map.
     */
    private fun getCodecParameters(videoCodecMimeType: VideoCodecMimeType) = HashMap<String, String>().also { map ->
        if (videoCodecMimeType == VideoCodecMimeType.H264) {
            map["level-asymmetry-allowed"] = "1"
            map["packetization-mode"] = "1"
            map["profile-level-id"] = "64002a"
        }
        if (videoCodecMimeType == VideoCodecMimeType.H265) {
            map["profile-id"] = "1"
        }
    }


    /**
     * Each of the five codec types is advertised, in this fixed order, only when findCodecInfo
     * finds a decoder for it.
     */
    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        return mutableListOf<VideoCodecInfo>().also { videoCodecInfo ->
            arrayOf(VideoCodecMimeType.VP8, VideoCodecMimeType.VP9, VideoCodecMimeType.H264, VideoCodecMimeType.H265, VideoCodecMimeType.AV1).forEach {
                if (findCodecInfo(it) != null)
                    videoCodecInfo.add(VideoCodecInfo(it.name, getCodecParameters(it), emptyList()))
            }
        }.toTypedArray()


    }


    companion object {
        /**
         * The distinct JVM name avoids a clash with the getter generated for the knownColorFormats
         * property.
         */
        @JvmName("knownColorFormatsValue") fun getKnownColorFormats() = knownColorFormats

        /**
         * Color formats in priority order for matching; the init scan may append more at the end.
         */
        val knownColorFormats = mutableListOf(
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,   //2135033992
            17,
            2141391872,
            842094169,
            842094185,
            26,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,  //21
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,  //19
            18,
            259,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar   //21
        )
        /**
         * Formats reported by the hardware AVC/HEVC decoders in the latest scan; emptied on
         * construction and by releaseDecoder.
         */
        val decoderColorFormats: ArrayList<Int> = arrayListOf();

    }

}
