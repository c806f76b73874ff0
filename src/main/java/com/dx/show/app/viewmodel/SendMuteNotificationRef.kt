/*
 * Sends a notification about one member's mute status through the message repository given to the
 * constructor, passing all arguments unchanged.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository

/**
 * 发送禁言通知消息。
 */
class SendMuteNotificationRef(
    private val receiver: MessageRepository,
) {
    suspend fun sendMuteNotification(groupId: String, userId: String, mute: Boolean) {
        receiver.sendMutedNotification(groupId, userId, mute)
    }
}
