/*
 * Empty singleton object in the setting UI package, with no members.
 */
package com.xj.cloud.ui.setting

object SettingConstant
