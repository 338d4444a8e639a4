package com.veltetro.movingrtc.epic.glamorgan.rtc

/**
 * The codec types the decoder factory offers, with their MediaCodec mime types
 * (org.webrtc keeps its own enum of this name package-private).
 */
enum class VideoCodecMimeType(private val mime: String) {
    VP8("video/x-vnd.on2.vp8"),
    VP9("video/x-vnd.on2.vp9"),
    H264("video/avc"),
    H265("video/hevc"),
    AV1("video/av01");

    fun mimeType(): String = mime
}
