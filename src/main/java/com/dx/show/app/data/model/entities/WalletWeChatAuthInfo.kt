/*
 * Holds a WeChat channel id and app id, both defaulting to empty strings, with a bound flag.
 */
package com.dx.show.app.data.model.entities

data class WalletWeChatAuthInfo(
    val channelId: String = "",
    val appId: String = "",
    val bound: Boolean = false
)
