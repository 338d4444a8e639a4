package com.veltetro.movingrtc.bean

/** One virtual screen asked of the server: size, refresh rate, position and dpi scale. */
class VirtualScreenDefinition(
    var width: Int = 1920,
    var height: Int = 1080,
    var refreshRate: Int = 60,
    var left: Int = 0,
    var top: Int = 0,
    var dpiScale: Float = 1f
) : BaseBean()
