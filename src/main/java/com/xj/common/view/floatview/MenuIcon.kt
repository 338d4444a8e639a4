package com.xj.common.view.floatview

import androidx.annotation.DrawableRes
import com.xj.common.R

/** Gamepad keys a float-menu entry can show. */
enum class MenuIcon(@DrawableRes val icon: Int) {
    A(R.drawable.comm_ic_key_a),
    B(R.drawable.comm_ic_key_b),
    X(R.drawable.comm_ic_key_x),
    Y(R.drawable.comm_ic_key_y),
    MENU(R.drawable.comm_ic_key_menu),
}
