package com.xj.cloud.bean

/**
 * 去游戏手柄设置编辑页面*/
class EditGamePadSettingEvent()
