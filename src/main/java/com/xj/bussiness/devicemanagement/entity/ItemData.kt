package com.xj.bussiness.devicemanagement.entity

/**
 * One region row: its label, the address it stands for ("off" for none) and its type (0 default,
 * 1-4 presets, 5 custom). [created] marks a custom row; [isEditing] shows its address editor.
 */
data class ItemData(
    var title: String,
    var value: String,
    var type: Int,
    var created: Boolean = false,
    var isSelected: Boolean = false,
    var isEditing: Boolean = false,
)
