package com.xj.common.event

/** The device last played on changed: a PC when [isPC], else a console. */
class HomePCOrPsDeviceChangeEvent(val isPC: Boolean)
