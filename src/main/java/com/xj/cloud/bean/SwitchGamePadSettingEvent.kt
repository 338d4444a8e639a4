package com.xj.cloud.bean

/**切换手柄设置*/
class SwitchGamePadSettingEvent()
