/*
 * Suspends the calling coroutine for 1000 ms without blocking its thread.
 */
package com.xj.cloud.ui

import kotlinx.coroutines.delay

suspend fun delayOneSecond(value: Int) {
    delay(1000)
}
