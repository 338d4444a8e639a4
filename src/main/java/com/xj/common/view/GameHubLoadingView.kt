package com.xj.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

/** The game-start spinner. */
class GameHubLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SpinnerView(context, attrs, defStyleAttr, Color.WHITE)
