/*
 * Holds one question entry as three read-only strings: title, content and time.
 */
package com.xj.cloud.data.model.entity

data class QuestionDetail(
        val title: String,
        val content: String,
        val time: String,
)
