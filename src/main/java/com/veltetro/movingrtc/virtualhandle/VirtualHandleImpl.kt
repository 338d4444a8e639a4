/*
 * Holds a TYMoving, built by default when none is passed, and exposes one lazily created shared
 * instance.
 */
package com.veltetro.movingrtc.virtualhandle

import com.veltetro.movingrtc.TYMoving

class VirtualHandleImpl(private val moving: TYMoving = TYMoving()) : IVirtualHandleListener {

    companion object {
        /**
         * This is a Lazy, so callers read instance.value; the first read builds it with a default
         * TYMoving.
         */
        val instance = lazy { VirtualHandleImpl() }
    }

}
