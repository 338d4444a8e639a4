/*
 * Turns the activity's gamepad on first, then applies the input-controls profile to it.
 */
package com.xj.cloud.ui

internal fun LauncherCloudGameActivity.enableGamePadAndApplyProfile() {
    setGamePadEnabled(true)
    applyInputControlsProfile()
}
