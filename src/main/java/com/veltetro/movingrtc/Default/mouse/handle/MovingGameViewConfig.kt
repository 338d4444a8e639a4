/*
 * Holds one shared sensitivity scale, which callers apply only when isScaleValid accepts it, 0.5
 * to 1.5 inclusive.
 */
package com.veltetro.movingrtc.Default.mouse.handle

// 单例，全局保存一些配置参数
class MovingGameViewConfig {
    // 灵敏度模式
    // 0.5 - 1.5
    var scale = 1.0f
    companion object {
        private val instance = MovingGameViewConfig()

        fun getInstance(): MovingGameViewConfig {
            return instance;
        }

        fun isScaleValid(scale: Float): Boolean {
            return scale in 0.5..1.5
        }
    }
}
