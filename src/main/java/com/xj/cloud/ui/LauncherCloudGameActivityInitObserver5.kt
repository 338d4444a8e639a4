/*
 * Turns the activity's gamepad off first, then resets its controls to their starting state.
 */
package com.xj.cloud.ui

internal fun LauncherCloudGameActivity.disableGamePadAndReset() {
    setGamePadEnabled(false)
    resetControls()
}
