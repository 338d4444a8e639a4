/*
 * Gives four quality levels numeric values 1, 3, 5 and 6 with display labels; the values are not
 * consecutive.
 */
package com.veltetro.movingrtc

enum class VideoLevel(val levelValue: Int, val levelName: String) {
    level_1(1, "极速"),
    level_2(3, "标清"),
    level_3(5, "高清"),
    level_4(6, "蓝光");
}
