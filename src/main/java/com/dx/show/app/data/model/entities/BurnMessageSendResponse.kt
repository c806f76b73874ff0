package com.dx.show.app.data.model.entities

/**
 * 阅后即焚消息发送响应。
 */
data class BurnMessageSendResponse(
    val messageId: String? = null,
    val status: Int? = null,
    val sendSuccess: Boolean = false,
    val imMsgId: String? = null,
    val imSdkMsgId: String? = null
)
