/*
 * Answers whether the device has a camera and whether any camera faces a given direction.
 * hasFrontCamera and hasBackCamera pass a Camera2 lens-facing constant to hasCameraFacing. That
 * method first checks the system camera feature, then reads the LENS_FACING characteristic of each
 * camera id until one matches.
 */
package com.veltetro.movingrtc.utils

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

@Suppress("unused")
object CameraUtils {
    /**
     * 是否有前置摄像头
     */
    fun hasFrontCamera(context: Context): Boolean {
        return hasCameraFacing(context, CameraCharacteristics.LENS_FACING_FRONT)
    }

    /**
     * 是否有后置摄像头
     */
    fun hasBackCamera(context: Context): Boolean {
        return hasCameraFacing(context, CameraCharacteristics.LENS_FACING_BACK)
    }

    /**
     * 是否存在指定朝向的摄像头
     */
    fun hasCameraFacing(context: Context, facing: Int): Boolean {
        val cameraService = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Without the camera feature, no camera ids are queried and the result is false.
            if (!hasCameraFeature(context)) {
                return false
            }
            val cameraIds = cameraService.cameraIdList
            for (id in cameraIds) {
                val characteristics = cameraService.getCameraCharacteristics(id)
                val cFacing = characteristics[CameraCharacteristics.LENS_FACING]
                // Cameras that report no facing value are skipped.
                if (cFacing != null && cFacing == facing) {
                    return true
                }
            }
        } catch (e: CameraAccessException) {
            // An access failure on any id ends the scan and returns false, even if a later id
            // would match.
            e.printStackTrace()
        }
        return false
    }

    /**
     * 是否存在摄像头硬件
     */
    fun hasCameraFeature(context: Context): Boolean {
        val packageManager = context.packageManager
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }
}
