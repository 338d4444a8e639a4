package com.xj.psplay.ui.entity

/**
 * The account as the account service returns it; encodedId is the Base64 account id.
 */
data class PSInfoEntity(val encodedId: String = "")
