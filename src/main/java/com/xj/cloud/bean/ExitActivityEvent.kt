package com.xj.cloud.bean

/**
 * 关闭当前页面
 * */
class ExitActivityEvent()
