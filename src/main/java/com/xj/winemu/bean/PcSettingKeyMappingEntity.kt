package com.xj.winemu.bean

/**
 * A row of the sidebar's key-mapping list: type 0 is a controls profile ([id] is its id), type 1
 * the "more layouts" row.
 */
data class PcSettingKeyMappingEntity(val type: Int, val id: Int, val title: String, var isSelect: Boolean)
