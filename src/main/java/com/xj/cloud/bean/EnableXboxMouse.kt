package com.xj.cloud.bean

/**
 * 设置Xbox 手柄是否当作鼠标使用
 */
data class EnableXboxMouse(val enable :Boolean)
