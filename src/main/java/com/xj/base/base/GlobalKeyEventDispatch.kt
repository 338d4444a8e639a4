package com.xj.base.base

import android.view.KeyEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands every key event a BaseVmActivity receives to the listeners registered here, before the
 * view tree sees it, so a view can react to a gamepad key while another view holds the focus.
 */
class GlobalKeyEventDispatch private constructor() {

    interface OnGlobalKeyEventListener {
        fun onKeyEvent(event: KeyEvent)
    }

    private val listeners = CopyOnWriteArrayList<OnGlobalKeyEventListener>()

    fun addGlobalKeyEventListener(listener: OnGlobalKeyEventListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeGlobalKeyEventListener(listener: OnGlobalKeyEventListener) {
        listeners.remove(listener)
    }

    fun dispatchKeyEvent(event: KeyEvent) {
        for (listener in listeners) {
            listener.onKeyEvent(event)
        }
    }

    companion object {
        /** The one dispatcher (callers reach it by this name). */
        @JvmField
        val a = GlobalKeyEventDispatch()
    }
}
