/*
 * Holds one recent chat message and its sender. Every field has a default, so absent values become
 * empty strings or zero.
 */
package com.dx.show.app.data.model.entities

data class LiveRecentMessageVO(
    val fromAccount: String = "",
    val senderNickname: String = "",
    val senderAvatar: String = "",
    val msgSeq: Long = 0,
    val msgRandom: Long = 0,
    val msgTime: String = "",
    val msgBody: String = "",
    val messageText: String = "",
    val cloudCustomData: String = "",
)
