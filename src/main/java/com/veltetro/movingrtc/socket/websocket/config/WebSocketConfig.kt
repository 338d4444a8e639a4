/*
 * Mutable set of WebSocket connection settings whose fields start at the defaults below; url stays
 * null until a caller sets it.
 */
package com.veltetro.movingrtc.socket.websocket.config

class WebSocketConfig {
    var url : String?= null
    var autoReconnect: Boolean = true
    var pingIntervalSeconds: Int = 60
    var maxRetries: Int = 10
    var connectTimeout: Long = 5000L

    //心跳间隔
    var heartbeatInterval:Long = 5L
    var reconnectInterval:Long = 5L
    var closeTimeout: Long = 10L
}
