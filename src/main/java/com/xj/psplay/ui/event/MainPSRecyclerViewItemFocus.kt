/*
 * Data class holding one nullable HostsEntity; equality compares that field.
 */
package com.xj.psplay.ui.event

import com.xj.psplay.ui.entity.HostsEntity

data class MainPSRecyclerViewItemFocus(
    val hosts: HostsEntity?
)
