package com.xj.cloud.bean

//隐藏虚拟手柄
class HideGamePadEvent()
