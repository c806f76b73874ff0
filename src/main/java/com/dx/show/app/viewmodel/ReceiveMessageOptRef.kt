/*
 * Wraps a MessageRepository instance so a receive-message option for one conversation can be set
 * by a direct call or by invoking the object. Both routes reach the same repository call.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import app.model.ConversationType

/**
 * 消息接收选项设置
 */
class ReceiveMessageOptRef(private val receiver: MessageRepository) {
    suspend fun setReceiveMessageOpt(conversationType: ConversationType, targetId: String, option: Int) =
        receiver.setReceiveMessageOpt(conversationType, targetId, option)

    /**
     * Option is passed to the repository unchecked, by way of setReceiveMessageOpt.
     */
    suspend operator fun invoke(conversationType: ConversationType, targetId: String, option: Int) =
        setReceiveMessageOpt(conversationType, targetId, option)
}
