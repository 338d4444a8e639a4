/*
 * Runs a 119-second countdown while the RTC link is down. startCountdown resets the restart
 * counter, shows a reconnecting message, builds the timer once and starts it. On every twentieth
 * remaining second the listener bumps the counter, asks Epic to reset the reconnect, reports, and
 * schedules a manual-reconnect notice 8 s later. stopCountdown cancels pending notices and idles
 * the timer; release also resets the counter and detaches Epic.
 */
package com.veltetro.movingrtc.epic.glamorgan.action.time

import android.widget.TextView

import com.veltetro.movingrtc.constants.glamorgan.GlamorganToEpicPrivateCode
import com.veltetro.movingrtc.epic.Epic
import com.veltetro.movingrtc.socket.data.MovingState
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.customCountDownTime.CountDownTimerSupport
import com.veltetro.movingrtc.utils.customCountDownTime.OnCountDownTimerListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReconnectRTCTiemLoop(var epic: Epic?)  {

    private val tag: String = ReconnectRTCTiemLoop::class.java.name

    var numberOfRestartsAction: Int = 1 // 重启次数
    private var timer: CountDownTimerSupport? = null
    private val tickInterval = 1000L // 1 秒的时钟间隔
    private val timeout = 119000L // 119 秒总时长


    private val scope = CoroutineScope(Dispatchers.Default)


    fun isTimerRunning(): Boolean {
        return timer?.isRunning() ?: false
    }


    fun incrementRestartCount() {
        LogUtil.e(tag, "numberOfRestartsAction ----  $numberOfRestartsAction")
        numberOfRestartsAction++
    }

    fun release() {
        stopCountdown()
        timer = null
        numberOfRestartsAction = 1
        epic = null
    }

    fun restartCountdown() {
        // Does nothing while the timer runs, so a repeated start does not cut a countdown short;
        // otherwise reset, pause, start begins a full 119000 ms run.
        if (timer != null && !timer!!.isRunning()){
            timer!!.reset()
            timer!!.pause()
            timer!!.start()
        }
    }


    fun startCountdown(promptUsers : TextView) {
        numberOfRestartsAction = 1
        LogUtil.e(tag, "numberOfRestartsAction +++++ $numberOfRestartsAction")
        promptUsers.text = "与服务器断开连接，正在重连中..."

        // The listener is built only once and keeps the first TextView passed in; a later call
        // with another view sets that view's text once, while ticks keep updating the first view.
        if (timer == null){
            timer = CountDownTimerSupport(timeout, tickInterval)
            timer!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {

                override fun onFinish() {
                    LogUtil.e(tag, "120秒还未断流恢复 直接关闭 " + "重连次数：${(numberOfRestartsAction + 1)}")
                    promptUsers.text = "重连失败 "
                    epic?.notifyStateChanged(MovingState.RTC_RECONNECTION_TIMEOUT_FAILED , GlamorganToEpicPrivateCode.reconnectionTimeoutCode())
                }

                override fun onTick(l: Long) {
                    LogUtil.e(tag, "重启倒计时 $l" + "  ")
                    promptUsers.text = "与服务器断开连接，正在重连中..."

                    // Whole seconds left: with ticks at exact thousands, 100000, 80000, 60000,
                    // 40000 and 20000 give 100, 80, 60, 40 and 20, each a multiple of 20; the l !=
                    // 0 test keeps the final 0 from matching.
                    val l1 = l / 1000
                    if (l1 % 20 == 0L && l != 0L) {
                        LogUtil.e(tag, "通知用户：已经过了20秒")
                        numberOfRestartsAction++
                        epic?.resetReconnect()
                        epic?.notifyRtcState(MovingState.SDK_BUSINESS_REPORTING, GlamorganToEpicPrivateCode.reconnectReportCode())
                        // The delayed notice is cancelled by stopCountdown and release. After
                        // release, epic is null and it sends nothing.
                        scope.launch(Dispatchers.Default) {
                            delay(8_000)
                            LogUtil.e(tag, "通知用戶可以手动重连")
                            epic?.notifyRtcState(MovingState.SDK_USER_MANUALLY_RECONNECTS, GlamorganToEpicPrivateCode.manualReconnectCode())

                        }
                    }

                    // With a 119000 ms run, 111 seconds left falls 8 seconds after the start.
                    if (l1 == 111L) {
                        LogUtil.e(tag, "通知用戶可以手动重连")
                        epic?.notifyRtcState(MovingState.SDK_USER_MANUALLY_RECONNECTS, GlamorganToEpicPrivateCode.manualReconnectCode())
                    }
                }
            })
        }
        restartCountdown()
    }

    fun stopCountdown() {
        // Cancels only the scope's children, so the scope stays usable for a later startCountdown.
        scope.coroutineContext.cancelChildren()
        if (timer != null) {
            timer!!.reset()
            timer!!.pause()
        }
    }

}
