/*
 * Mutable id, name, two icon URLs and status fields; the nullable isFocus starts as null, which is
 * distinct from false.
 */
package com.xj.psplay.ui.mode.entity

data class SettingTitleFocusEntity(
    var id: Int, var name: String = "",
    var selectIconUrl: String = "",
    var unselectIconUrl: String = "",
    var isFocus: Boolean ? = null,
    var selectStatus: Int = 0
)
