/*
 * Pairs a WeChat channel id with a code for a bind request.
 */
package com.dx.show.app.data.model.entities

class WalletWeChatBindRequest(
    val channelId: String,
    val code: String
)
