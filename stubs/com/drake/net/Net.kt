/*
 * Stand-in for Drake Net's request functions (Net is not served): Post<M>(path) { json(...) }
 * sends a POST on OkHttp off the main thread and converts the reply into M.
 */
package com.drake.net

import com.drake.net.request.BodyRequest
import com.drake.net.request.execute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlin.reflect.typeOf
import kotlin.reflect.javaType

@OptIn(ExperimentalStdlibApi::class)
inline fun <reified M> CoroutineScope.Post(
    path: String,
    tag: Any? = null,
    noinline block: (BodyRequest.() -> Unit)? = null
): Deferred<M> = async(Dispatchers.IO + SupervisorJob(coroutineContext[kotlinx.coroutines.Job])) {
    val request = BodyRequest("POST", path, tag)
    block?.invoke(request)
    request.execute<M>(typeOf<M>().javaType)
}
