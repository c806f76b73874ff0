package com.dx.show.app.data.repository

/**
 * 会话设置偏好。
 */
data class ConversationSettingPreference(
    val doNotDisturb: Boolean = false,
    val notifyGroupMentionsAndAnnouncements: Boolean = false,
    val pinConversation: Boolean = false,
    val blockUser: Boolean = false,
    val showGroupMemberNicknames: Boolean = true,
)
