/*
 * When the animator it listens to ends, removes the activity's background image and switches the
 * game state view to Playing.
 */
package com.xj.cloud.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.xj.cloud.databinding.CloudGameActivityBinding
import com.xj.cloud.view.state.CloudGameState

class HideBackgroundAnimatorListener(val activity: LauncherCloudGameActivity) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val ivBg = activity.mDataBind.ivBg
        // GONE rather than INVISIBLE, so the image also stops taking layout space.
        ivBg.visibility = View.GONE
        activity.mDataBind.cloudGameStateInfoView.updateGameState(CloudGameState.Playing)
    }
}
