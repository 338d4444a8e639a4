/*
 * Data holder for region, a custom region value and a language that defaults to "default".
 */
package com.xj.bussiness.devicemanagement.entity

data class XGPConfigInfo (
    var region: String = "",
    var regionCustom: String = "",
    var language: String = "default",
)
