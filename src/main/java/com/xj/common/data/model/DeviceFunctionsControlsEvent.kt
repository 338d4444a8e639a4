package com.xj.common.data.model

/** Asks a page to enable or disable parts of itself; [type] says which. */
class DeviceFunctionsControlsEvent(val type: Int)
