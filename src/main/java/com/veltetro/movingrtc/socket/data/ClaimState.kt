package com.veltetro.movingrtc.socket.data

/**
 * Claim phases; INIT is the starting value, the other two are outcomes.
 */
enum class ClaimState {
    INIT, // 初始状态
    SUCCESS, // 获取了token预占有状态
    QUEUING // 排队中
}
