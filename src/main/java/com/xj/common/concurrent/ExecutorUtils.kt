/*
 * One app-wide scope on the IO dispatcher backs every call; launch runs there, the runOnMain
 * variants switch to the main thread, and each returns its Job for cancelling.
 */
package com.xj.common.concurrent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Background work and main-thread hops. */
object ExecutorUtils {
    /**
     * SupervisorJob: one failing task does not cancel the scope or its other tasks.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    fun runOnMain(block: () -> Unit): Job = scope.launch(Dispatchers.Main) { block() }

    fun runOnMainDelayed(delayMs: Long, block: () -> Unit): Job = scope.launch(Dispatchers.Main) {
        delay(delayMs)
        block()
    }
}
