/*
 * Declares the class UsbCapturer, which has no members or behavior.
 */
package com.veltetro.movingrtc.usb.camera

class UsbCapturer {
}
