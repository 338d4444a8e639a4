package com.veltetro.movingrtc.Default.mouse.handle

// 单例模式，全局仅保持一个鼠标对象
object MovingVirtuallyMouseViewController : MouseEvent()
