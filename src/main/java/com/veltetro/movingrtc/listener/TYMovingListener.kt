/*
 * Kotlin interface of three abstract callbacks, so an implementation must override each; only
 * onHandleMovingMessage takes an untyped value, Any? and possibly null.
 */
package com.veltetro.movingrtc.listener

import com.veltetro.movingrtc.constants.MovingError
import com.veltetro.movingrtc.constants.MovingMessage
import com.veltetro.movingrtc.constants.MovingNode

/**
 * 对接方的回调：SDK 的消息、错误与节点上报（EpicToMovingSDKImpl 转发）
 */
interface TYMovingListener {
    fun onHandleMovingMessage(message: MovingMessage, data: Any?)

    fun onMovingError(error: MovingError, message: String)

    fun onMovingNodeReporting(node: MovingNode)
}
