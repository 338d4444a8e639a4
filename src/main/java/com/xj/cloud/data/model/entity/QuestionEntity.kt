/*
 * Data holder for a question: numeric id, title, and a jump type read from the JSON key
 * "jump_type".
 */
package com.xj.cloud.data.model.entity

import com.google.gson.annotations.SerializedName

data class QuestionEntity(
    val id: Int,
    val title: String,
    @SerializedName("jump_type")
    val jumpType: Int,
)
