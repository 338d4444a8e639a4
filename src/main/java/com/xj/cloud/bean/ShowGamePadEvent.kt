package com.xj.cloud.bean

//显示虚拟手柄
class ShowGamePadEvent()
