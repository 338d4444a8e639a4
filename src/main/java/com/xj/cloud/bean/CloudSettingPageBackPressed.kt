package com.xj.cloud.bean

/**
 * 云游戏设置页点击返回键
 */
class CloudSettingPageBackPressed()
