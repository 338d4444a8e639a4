/*
 * One menu row's data for CommonMenuAdapter: only the title it shows.
 */
package com.xj.common.adapter

data class CommMenu(val title: String)
