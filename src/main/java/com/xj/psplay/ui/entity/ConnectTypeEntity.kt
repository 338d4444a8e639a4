package com.xj.psplay.ui.entity

/**
 * Sign-in ways the account service offers for registration: "userIdPin" (nickname) and
 * "userPwdPin" (web sign-in).
 */
data class ConnectTypeEntity(val connect_type: List<String> = emptyList())
