/*
 * Models conversation list entries as a sealed type whose single variant carries display text,
 * unread, mute, pin and ordering state.
 */
package app.model

import com.dx.show.app.core.util.GroupMentionReminder

/**
 * Sealed, so a when over it is exhaustive once Conversation is handled.
 */
sealed interface ConversationItem {
    /**
     * Omitted arguments give a C2C chat with no draft, unread count, pin or mention reminder.
     */
    data class Conversation(
        val conversationId: String,
        val targetId: String,
        val type: ConversationType = ConversationType.C2C,
        val avatarRes: Int,
        val avatarUrl: String = "",
        val groupAvatarUrls: List<String> = emptyList(),
        val name: String,
        val message: String,
        val isLastMessageSendFailed: Boolean = false,
        val draftText: String? = null,
        val timestamp: Long,
        val orderKey: Long,
        val isPinned: Boolean = false,
        val unreadCount: Int = 0,
        val isMuted: Boolean = false,
        val showUnreadDot: Boolean = false,
        val mentionReminder: GroupMentionReminder = GroupMentionReminder()
    ) : ConversationItem
}
