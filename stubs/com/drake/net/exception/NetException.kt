/* Stand-in for Drake Net's NetException (Net is not served): a request that failed. */
package com.drake.net.exception

open class NetException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
