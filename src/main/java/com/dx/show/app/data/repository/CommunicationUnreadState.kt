package com.dx.show.app.data.repository

/**
 * Unread messages over all conversations, shown as the badge of the messages tab.
 */
data class CommunicationUnreadState(
    val totalUnreadCount: Int = 0
)
