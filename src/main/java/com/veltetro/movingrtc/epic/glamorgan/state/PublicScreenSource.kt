/*
 * Serializable screen source carrying a nullable virtual screen index.
 */
package com.veltetro.movingrtc.epic.glamorgan.state

import kotlinx.serialization.Serializable

@Serializable
data class PublicScreenSource(
    val virtualScreenIndex: Int?,
)
