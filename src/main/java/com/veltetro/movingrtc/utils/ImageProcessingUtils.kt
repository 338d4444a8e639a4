/*
 * Holds a WebRTC RGBA texture frame buffer, rotation and mirror flags, and a transform matrix as
 * public state, each created along with the instance.
 */
package com.veltetro.movingrtc.utils

import android.graphics.Matrix
import android.opengl.GLES20
import org.webrtc.GlTextureFrameBuffer

class ImageProcessingUtils {
    val textureFrameBuffer = GlTextureFrameBuffer(GLES20.GL_RGBA)
    var rotationEnabled = true
    var mirrorEnabled = true
    val transformMatrix = Matrix()

    companion object {
        private val instanceHolder = object : Singleton<ImageProcessingUtils>() {
            override fun createInstance(): ImageProcessingUtils {
                return ImageProcessingUtils()
            }
        }
    }
}
