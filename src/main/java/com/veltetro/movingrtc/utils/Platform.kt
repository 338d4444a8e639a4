/*
 * Platform gives each instance an executor that runs submitted work on the main thread by posting
 * each runnable to a Handler bound to the main Looper.
 */
package com.veltetro.movingrtc.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class Platform {
    companion object {
        private val platformSingleton: Singleton<Platform> = object : Singleton<Platform>() {
            override fun createInstance(): Platform {
                return Platform()
            }
        }
    }

    private var executor: Executor? = null

    class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(r: Runnable) {
            handler.post(r)
        }
    }

    init {
        // executor always starts null, so every new Platform gets a fresh MainThreadExecutor here.
        if (executor == null) {
            executor = createExecutor()
        }
    }

    fun createExecutor(): Executor {
        return MainThreadExecutor()
    }
}
