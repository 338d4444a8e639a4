package com.veltetro.movingrtc.utils.customCountDownTime

/**
 * 计时回调接口
 */
interface OnCountDownTimerListener {
    /**
     * 完成倒计时
     */
    fun onFinish()

    /**
     * 计时
     *
     * @param millisUntilFinished 剩余时长，单位毫秒
     */
    fun onTick(millisUntilFinished: Long)
}
