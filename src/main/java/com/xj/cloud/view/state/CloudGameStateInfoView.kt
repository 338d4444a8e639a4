/*
 * Shows the cloud game status overlay, which holds a loading group, a queue group, a status text
 * line, a progress bar and a play time limit line. Callers push game state through
 * updateGameState. It hides the whole view once the game is Playing, and otherwise calls
 * updateViews to choose which group shows and which loading animation runs. Most updates run
 * inside scopeLife, a coroutine scope tied to this view. The state field keeps only the last value
 * passed to updateGameState.
 */
package com.xj.cloud.view.state

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.drake.net.utils.scopeLife
import com.hjq.shape.layout.ShapeConstraintLayout
import com.xj.cloud.databinding.CloudViewGameStateInfoBinding
import com.xj.common.utils.XjLog
import com.xj.language.R
import com.xj.winemu.ext.getResString

class CloudGameStateInfoView(context: Context, attrs: AttributeSet?) :
    ShapeConstraintLayout(context, attrs) {

    /**
     * The generated two-argument inflate attaches the layout's children directly to this view.
     */
    private val binding: CloudViewGameStateInfoBinding =
        CloudViewGameStateInfoBinding.inflate(LayoutInflater.from(context), this)

    // 当前云游戏功能的状态
    private var state: CloudGameState = CloudGameState.Loading

    /**
     * 根据 state 显示不同内容
     */
    private fun updateViews(state: CloudGameState) {
        // 蒙版显示或隐藏
        binding.ivShadowBg.visibility = if (state == CloudGameState.Playing) View.GONE else View.VISIBLE

        // Each branch starts at most one loading animation and stops the other one. Any other
        // state stops both animations and hides both groups.
        when (state) {
            CloudGameState.Loading -> {
                binding.tvStatusNew.visibility = VISIBLE
                // 准备云端载入
                binding.groupLoading.visibility = View.VISIBLE
                binding.ghLoadingView.startLoading()

                binding.groupInQueue.visibility = View.GONE
                binding.queueLoadingView.stopLoading()
            }

            CloudGameState.InQueue -> {
                binding.tvStatusNew.visibility = GONE
                // 显示云服务器排队
                binding.ghLoadingView.stopLoading()

                binding.groupLoading.visibility = View.GONE

                binding.groupInQueue.visibility = View.VISIBLE
                binding.queueLoadingView.startLoading()
            }

            else -> {
                binding.tvStatusNew.visibility = GONE
                // 隐藏所有子视图
                binding.ghLoadingView.stopLoading()
                binding.queueLoadingView.stopLoading()

                binding.groupLoading.visibility = View.GONE
                binding.groupInQueue.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the start text and passes the step to the progress bar, which animates toward that
     * step's weight.
     */
    fun updateCloudLoadingState(loadingState: CloudLoadingState) {
        scopeLife {
            binding.tvStatusNew.visibility = VISIBLE
            binding.tvStatusNew.text = resources.getString(R.string.cloud_game_start)
            binding.pbLoading.mockProgress(loadingState)
        }
    }

    /**
     * 根据游戏状态改变界面内容
     * @param state [CloudGameState]
     */
    fun updateGameState(state: CloudGameState) {
        scopeLife {
            this@CloudGameStateInfoView.state = state
            if (state == CloudGameState.Playing) {
                // 如果进入游戏则全部关闭
                binding.ghLoadingView.stopLoading()
                // Hiding this view hides every group at once, so updateViews is not run for
                // Playing.
                visibility = GONE
            } else {
                visibility = View.VISIBLE
                updateViews(this@CloudGameStateInfoView.state)
            }
        }
    }

    /**
     * 更新排队位置
     */
    fun setQueuePosition(position: Int, estimatedTime: Long) = apply {
        binding.tvInQueuePosition.text = position.toString()
    }

    /**
     * Replaces whatever status text is shown, such as the start text set by
     * updateCloudLoadingState.
     */
    fun updateStateText(text: String) {
        scopeLife {
            binding.apply {
                tvStatusNew.visibility = VISIBLE
                tvStatusNew.text = text
            }
        }
    }

    fun updateUserLimitFromSeconds(seconds: Long) {
        updateUserLimitTime(formatPlayTime(seconds))
    }

    /**
     * Splits whole seconds into hours and minutes and drops the leftover seconds. For example,
     * 3725 s becomes 3,725,000 ms, giving 1 hour and (3,725,000 − 3,600,000) / 60,000 = 2 minutes.
     */
    private fun formatPlayTime(seconds: Long): String {
        val millis: Long = seconds * 1_000
        val hours: Long = millis / (1_000 * 60 * 60)
        val minutes: Long = (millis - (1_000 * 60 * 60) * hours) / (1_000 * 60)
        return String.format(R.string.cloud_user_limit_play_time.getResString(), hours, minutes)
    }


    /**
     * Runs in scopeLife like the other updates and logs each text before setting it.
     */
    private fun updateUserLimitTime(text: String) {
        scopeLife {
            XjLog.log("updateUserLimitTime", "updateUserLimitTime = $text")
            binding.apply {
                tvUserLimitTime.text = text
            }
        }
    }
}
