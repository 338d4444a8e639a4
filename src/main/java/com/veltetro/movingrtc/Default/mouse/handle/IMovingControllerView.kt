/*
 * Contract for views that fill a map of child view ids to codes.
 */
package com.veltetro.movingrtc.Default.mouse.handle

interface IMovingControllerView<T> {
    fun bindViewCodes(viewCodes: HashMap<*, *>)
}
