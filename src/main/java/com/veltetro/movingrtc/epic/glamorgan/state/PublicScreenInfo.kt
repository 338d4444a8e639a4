/*
 * Serializable record pairing a version number with an array of screen entries and optional error
 * strings.
 */
package com.veltetro.movingrtc.epic.glamorgan.state

import kotlinx.serialization.Serializable

@Serializable
data class PublicScreenInfo(
    val version: Int,
    val screens: Array<PublicScreenInfoScreen>,
    val errors: List<String>?,
)
