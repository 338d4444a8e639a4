package com.xj.cloud.view.state

/**
 * 云游戏加载阶段. [progress] is the SDK_PROGRESS value that reports the stage; [weight] is how far
 * CloudLoadingProgressView moves for it (it jumps by the weight, then creeps another weight), so the
 * weights add up to half the bar.
 */
enum class CloudLoadingState(val weight: Int, val progress: Int) {
    Pending(0, 0),
    Connected(5, 10),
    Authorizing(5, 20),
    Authorized(5, 30),
    Claimed(10, 50),
    StartData(15, 80),
    Started(5, 90),
    FirstFrame(5, 100);

    companion object {
        /** The stage reached at an SDK_PROGRESS value (the last one not past it). */
        fun fromProgress(progress: Int): CloudLoadingState =
            values().lastOrNull { it.progress <= progress } ?: Pending
    }
}
