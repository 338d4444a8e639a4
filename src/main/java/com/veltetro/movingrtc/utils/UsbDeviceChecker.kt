/*
 * Declares the UsbDeviceChecker class with no body or members.
 */
package com.veltetro.movingrtc.utils

class UsbDeviceChecker
