package com.xj.cloud.data.model.entity

/**
 * 弹窗列表每一项数据
 */
data class DialogSettingListItemEntity(
    var id: Int = 0,
    var type: Int = 0,
    var isSelected: Boolean = false,
    var title: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var value: String = "",
    var valueInt: Int = 0,
    var fileMd5: String = "",
    var fileSize: Long = 0,
    var fileName: String = "",
    var downloadUrl: String = "",
    val version: String = "",
    val versionCode: Int = 0,
    val logo: String = "",
    var downloadPercent: Int = 0,
    var downloadState: Int = 0
)
