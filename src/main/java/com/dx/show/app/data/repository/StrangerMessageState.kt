/*
 * Immutable snapshot holding conversations split into communication and stranger groups, their
 * unread counts, friend ids and load status.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMConversation

data class StrangerMessageState(
    val communicationConversations: List<V2TIMConversation> = emptyList(),
    val strangerConversations: List<V2TIMConversation> = emptyList(),
    val communicationUnreadCount: Int = 0,
    val strangerUnreadCount: Int = 0,
    val friendUserIds: Set<String> = emptySet(),
    val hasLoaded: Boolean = false,
    val refreshVersion: Long = 0L
) {
    /**
     * Null when the stranger list is empty.
     */
    val firstStrangerConversation: V2TIMConversation?
        get() = strangerConversations.firstOrNull()
}
