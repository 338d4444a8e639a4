package com.xj.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

/** The queue spinner, in the accent colour. */
class PolygonGlowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SpinnerView(context, attrs, defStyleAttr, Color.parseColor("#2E9BFF"))
