/*
 * Carries the session id, three tokens and server id for a WebSocket request; tokens start null
 * and serverId starts at -1.
 */
package com.veltetro.movingrtc.bean

class WebSocketRequestConfig : BaseBean()
{
    var sessionId : String? = null

    var authToken : String? = null

    var startToken : String? = null

    var renewToken : String? = null

    var serverId : Long = -1

    override fun toString(): String {
        return "WebSocketRequestConfig(sessionId=$sessionId, authToken=$authToken, startToken=$startToken, serverId=$serverId)"
    }

}
