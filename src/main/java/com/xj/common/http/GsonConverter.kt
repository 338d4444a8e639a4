/*
 * Holds one Gson instance with default settings for callers to share.
 */
package com.xj.common.http

import com.google.gson.Gson

object GsonConverter {
    val gson: Gson = Gson()
}
