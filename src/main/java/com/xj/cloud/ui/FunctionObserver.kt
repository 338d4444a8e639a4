/*
 * Wraps a plain Kotlin function as a lifecycle Observer, so each changed value is passed to it.
 */
package com.xj.cloud.ui

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) : Unit = function(t)
}
