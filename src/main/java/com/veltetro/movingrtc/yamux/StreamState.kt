/*
 * Lifecycle states that Stream moves through on close, reject and finish.
 */
package com.veltetro.movingrtc.yamux

enum class StreamState {
    Open,
    ServerHalfClose,
    ClientHalfClose,
    /** Closed */
    Close
}
