/*
 * Sends an ICE candidate once reconnection reports resend authorization, checking up to retryLimit
 * times before giving up.
 */
package com.veltetro.movingrtc.epic.glamorgan

import com.veltetro.movingrtc.utils.LogUtil
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import org.webrtc.IceCandidate

internal suspend fun GlamorganRtcControl<*>.sendIceCandidateWithRetry(
    retryLimit: Int,
    retryInterval: Long,
    candidate: IceCandidate,
    retryCount: Ref.IntRef
) {
    // The delay comes before each check, so a limit of 3 with a 500 ms interval checks at about
    // 500, 1000 and 1500 ms.
    repeat(retryLimit) {
        delay(retryInterval) // 等待重传间隔时间
        // A null epic or reconnectControl counts as not authenticated.
        val authenticated = epic?.reconnectControl?.isResendAuth() ?: false
        if (authenticated) {
            sendIceCandidateFor(candidate)
            return // 成功发送，退出重试循环
        } else {
            // The counter belongs to the caller and is never reset here.
            retryCount.element++
            LogUtil.logError(tag, "Retry sending ICE candidate, attempt: ${retryCount.element}")
        }
    }

    // 达到最大重试次数后的逻辑
    LogUtil.logError(tag, "Retry sending ICE candidate reached maximum attempts, giving up.")
}

internal fun GlamorganRtcControl<*>.sendIceCandidateFor(candidate: IceCandidate) = sendIceCandidate(candidate)
