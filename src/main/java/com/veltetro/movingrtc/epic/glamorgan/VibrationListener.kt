/*
 * Stores the flag in movingConfig2.gamePagVibration and does nothing while that config is null.
 */
package com.veltetro.movingrtc.epic.glamorgan

import com.veltetro.movingrtc.TYMoving

internal object VibrationListener : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        TYMoving.movingConfig2?.let { it.gamePagVibration = enabled }
    }
}
