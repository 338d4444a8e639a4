/*
 * Sends an SDP offer on a main-thread coroutine. After a short delay it retries through retryIO,
 * and if that still throws, it makes one direct attempt whose failure is only logged.
 */
package com.veltetro.movingrtc.epic.glamorgan

import com.veltetro.movingrtc.utils.LogUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun GlamorganRtcControl<*>.launchOffer(offerSdp: String) {
    MainScope().launch {
        try {
            LogUtil.logDebug(tag, "Offer成功前")
            delay(30)
            // A null rtcControl makes the block return null without throwing, so the success log
            // still prints.
            retryWithBackoffDefaults(
                block = {
                    LogUtil.logDebug(tag, "offer发生  ----- $offerSdp")
                    rtcControl?.offer(offerSdp)
                }
            )
            LogUtil.logDebug(tag, "Offer成功发送") // 成功时输出log
        } catch (e: Exception) {
            LogUtil.logError(tag, "Offer发送失败：${e.message}") // 失败时输出错误log
            // Final attempt with no retry; its exception is caught, so none escapes the coroutine.
            try {
                rtcControl?.offer(offerSdp)
            } catch (e2: Exception) {
                LogUtil.logError(tag, "Offer发送失败：${e2.message}")
            }
        }
    }
}

/** retryIO with its default attempts and backoff. */
internal suspend fun <R> GlamorganRtcControl<*>.retryWithBackoffDefaults(block: suspend () -> R): R = retryIO(block = block)
