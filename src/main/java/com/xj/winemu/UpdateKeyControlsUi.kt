package com.xj.winemu

/**
 * The on-screen controls' opacity changed to [alpha] (0..1); [isSave] is true once the value is
 * final and stored, false while it is still being dragged (live preview).
 */
data class UpdateKeyControlsUi(val isSave: Boolean, val alpha: Float)
