/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.veltetro.movingrtc.usb;

public class UsbMonitorModifier {
}
