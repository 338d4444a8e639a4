/*
 * Mutable holder of an id plus title, description, switch, focus and value fields, defaulting to
 * blank or false.
 */
package com.xj.psplay.ui.mode.entity

data class BasicSettingEntity(
    var id: Int,
    var title: String = "",
    var desc: String = "",
    var switchStatus: Boolean = false,
    var hasFocus: Boolean = false,
    var value: String = ""
)
