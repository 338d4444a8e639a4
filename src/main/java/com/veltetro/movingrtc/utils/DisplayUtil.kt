/*
 * Declares the singleton object DisplayUtil, which has no members.
 */
package com.veltetro.movingrtc.utils

@Suppress("unused")
object DisplayUtil {
}
