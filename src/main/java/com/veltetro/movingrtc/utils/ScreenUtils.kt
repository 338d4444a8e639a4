/*
 * Declares an object with no members.
 */
package com.veltetro.movingrtc.utils

object ScreenUtils {


}
