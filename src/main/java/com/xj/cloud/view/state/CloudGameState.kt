package com.xj.cloud.view.state

/**
 * 云游戏页面状态: what CloudGameStateInfoView shows over the stream.
 */
enum class CloudGameState {
    Loading,
    InQueue,
    Playing,
    Paused,
    Failed
}
