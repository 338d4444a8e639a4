/*
 * Holds a title, a selected text and a text list, all defaulting to empty.
 */
package com.xj.psplay.ui.mode.entity

data class SettingTextSelectLayoutEntity(
    var title: String = "",
    var selectText: String = "",
    var textList: List<String> = emptyList()
)
