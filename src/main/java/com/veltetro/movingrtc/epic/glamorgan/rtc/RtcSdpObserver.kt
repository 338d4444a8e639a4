/*
 * Connects WebRTC's SdpObserver callbacks to a CompletableDeferred, so a coroutine can suspend in
 * awaitResult until an SDP create or set finishes. A create success completes it with the
 * description. A set success completes it with null only for a non-offer observer. Either failure
 * completes it exceptionally, so awaitResult throws. The listener hears about set results only.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import com.veltetro.movingrtc.interfaces.glamorgan.rtc.RtcSdpStateListener
import com.veltetro.movingrtc.utils.LogUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

// RtcSdpObserver 实现了特定的接口，并提供了协程等待结果的功能。
// 这允许在 WebRTC SDP 操作中使用协程来异步等待结果，从而更方便地处理异步操作的结果
class RtcSdpObserver(private val isOffer: Boolean, private val listener: RtcSdpStateListener?) : SdpObserver {

    // 结果延迟，用于等待异步操作完成
    private val resultDeferred: CompletableDeferred<SessionDescription?> = CompletableDeferred()

    private val TAG = RtcSdpObserver::class.java.name

    // 对外只读的结果延迟
    val deferredResult: Deferred<SessionDescription?>
        get() = resultDeferred

    // 等待异步操作的结果
    suspend fun awaitResult(): SessionDescription? {
        return deferredResult.await()
    }

    // 在 SDP 设置成功时回调
    override fun onSetSuccess() {
        LogUtil.logError(TAG," AsyncSdpObserver onSetSuccess ")
        // For an offer, the deferred is completed by onCreateSuccess instead. A later complete
        // call on a deferred that is already finished has no effect.
        if(!isOffer){
            // 完成结果延迟，表示操作成功
            resultDeferred.complete(null)
        }
        listener?.onSetSuccess()
    }

    // 在 SDP 设置失败时回调
    override fun onSetFailure(p0: String?) {
        // The deferred is failed before the listener is told, so a waiting coroutine resumes with
        // this exception.
        resultDeferred.completeExceptionally(RuntimeException("SDP set failure: $p0"))
        try {
            LogUtil.logError(TAG," AsyncSdpObserver onSetFailure p0 =$p0")
            listener?.onSetFailure(p0)
        }catch (e:Exception){
            // If logging or the listener throws, the listener is called a second time.
            listener?.onSetFailure(p0)
        }
    }

    // 在 SDP 创建成功时回调
    override fun onCreateSuccess(p0: SessionDescription?) {
        // A null description throws here, before the deferred is completed, which leaves
        // awaitResult suspended.
        LogUtil.logError(TAG," AsyncSdpObserver createOffer p0 = ${p0!!.description}")
        // 完成结果延迟，表示操作成功
        resultDeferred.complete(p0)
    }

    // 在 SDP 创建失败时回调
    override fun onCreateFailure(p0: String?) {
        // Both failure callbacks fail the deferred, so awaitResult throws instead of suspending.
        LogUtil.logError(TAG," AsyncSdpObserver onCreateFailure p0 =$p0")
        resultDeferred.completeExceptionally(RuntimeException("SDP create failure: $p0"))
    }

}
