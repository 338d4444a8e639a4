/*
 * Holds the message names sent over the signalling socket, each paired with a relay form made by
 * putting relayPrefix in front of the base name.
 */
package com.veltetro.movingrtc.socket.websocket.config

object WssMessageFunctionName {
    var relayPrefix = "relay"
    var pingName = "Ping"
    var platform = "android"

    var glAuth = "glAuth"

    var glStart = "glStart"
    /**
     * Relay names are computed once, when the object is initialized, so later changes to
     * relayPrefix or a base name do not reach them; relayGlStart stays "relayglStart" whatever
     * happens afterwards.
     */
    var relayGlStart = relayPrefix + glStart

    var glStop = "glStop"
    var relayGlStop = relayPrefix + glStop

    var glStarted = "glStarted"
    var relayGlStarted = relayPrefix + glStarted

    var glOffer = "glOffer"
    var relayGlOffer = relayPrefix + glOffer

    var glReplyOffer = "glReplyOffer"
    var relayGlReplyOffer = relayPrefix + glReplyOffer

    var glCandidate = "glCandidate"
    var relayGlCandidate = relayPrefix + glCandidate

    var glServerReady = "glServerReady"
    var relayGlServerReady = relayPrefix + glServerReady

    var glServerFeatureReady = "glServerFeatureReady"
    var relayGlServerFeatureReady = relayPrefix + glServerFeatureReady

    var glNegotiate = "glNegotiate"
    var relayGlNegotiate = relayPrefix + glNegotiate

    var glServerFeatureStopping = "glServerFeatureStopping"
    var relayGlServerFeatureStopping = relayPrefix + glServerFeatureStopping

    var glStopped = "glStopped"
    var relayGlStopped = relayPrefix + glStopped

    // Java-style accessor forms and the instance form its callers use
    val instance get() = this
    @JvmName("platformValue") fun getPlatform() = platform
    @JvmName("glStartValue") fun getGlStart() = glStart
    @JvmName("glStopValue") fun getGlStop() = glStop
    @JvmName("glCandidateValue") fun getGlCandidate() = glCandidate
    @JvmName("glNegotiateValue") fun getGlNegotiate() = glNegotiate
    @JvmName("glReplyOfferValue") fun getGlReplyOffer() = glReplyOffer
}
