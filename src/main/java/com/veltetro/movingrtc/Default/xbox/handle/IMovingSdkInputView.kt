/*
 * Declares a callback that receives input parameters as an untyped map.
 */
package com.veltetro.movingrtc.Default.xbox.handle

import java.util.HashMap

interface IMovingSdkInputView<T> {
    fun onInputParams(info: HashMap<*, *>)
}
