package com.xj.psplay.lib

/**
 * Console generation and firmware family a registration is made for. The value is the protocol
 * version the console speaks, sent with the registration.
 */
enum class Target(val value: Int) {
    PS4_10(1000),
    PS5_1(1000000);

    fun isPS5() = this == PS5_1
}
