/*
 * Holds one read-only openid string, passed around as an event object.
 */
package com.xj.landscape.launcher.event

class LoginWechatEvent(val openid: String)
