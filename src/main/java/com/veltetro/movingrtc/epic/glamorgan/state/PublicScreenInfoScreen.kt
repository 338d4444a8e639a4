/*
 * Serializable description of one screen: identifiers, optional labels, edge coordinates,
 * dimensions and a nullable source.
 */
package com.veltetro.movingrtc.epic.glamorgan.state

import kotlinx.serialization.Serializable

@Serializable
data class PublicScreenInfoScreen(
    val id: Int,
    val title: String? = null,
    val name: String? = null,
    val msid: String,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val width: Int,
    val height: Int,
    val source: PublicScreenSource?,
)
