/*
 * Binds ConversationItem.Conversation rows through a ListAdapter that diffs by conversationId and
 * compares contents with equals, so only rows whose data changed are rebound. Each bind works out
 * which avatar to use, builds the subtitle from draft, mention and failure state, and chooses the
 * badge form.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.ConversationItem
import app.model.ConversationType
import com.dx.show.app.core.util.TimeTextFormatter
import com.dx.show.databinding.ItemConversationListBinding

/**
 * Rows of a conversation list: avatar (a grid for groups), name, last message or draft, time,
 * unread count (a dot when muted) and the pinned and muted marks. A tap opens the conversation.
 */
class ConversationListAdapter(
    initialItems: List<ConversationItem> = emptyList(),
    private val onConversationClick: (ConversationItem.Conversation) -> Unit
) : ListAdapter<ConversationItem, ConversationListAdapter.ConversationViewHolder>(DIFF) {

    init {
        // The first list goes in when the adapter is built. ListAdapter applies a list at once,
        // without a background diff, when it has none yet.
        submitList(initialItems)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder =
        ConversationViewHolder(ItemConversationListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is ConversationItem.Conversation -> holder.bind(item, onConversationClick)
        }
    }

    class ConversationViewHolder(private val binding: ItemConversationListBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ConversationItem.Conversation, onClick: (ConversationItem.Conversation) -> Unit) {
            val isGroup = item.type == ConversationType.GROUP
            // The grid shows only for a group with a blank avatarUrl. A group with its own URL,
            // and every single chat, gets the plain avatar. The two views are always opposite in
            // visibility.
            binding.groupAvatar.isVisible = isGroup && item.avatarUrl.isBlank()
            binding.avatar.isVisible = !binding.groupAvatar.isVisible
            if (binding.groupAvatar.isVisible) {
                binding.groupAvatar.setAvatarUrls(item.groupAvatarUrls)
            } else {
                // A blank URL is passed as null rather than an empty string, next to avatarRes.
                binding.avatar.setAvatar(item.avatarUrl.ifBlank { null }, item.avatarRes)
            }
            binding.titleText.text = item.name
            // The first match wins: draft, then @me, then @all, then send failure, then the plain
            // message. For example, draft "hi" with atMe set shows the draft prefix before "hi",
            // and no mention tag.
            binding.subtitleText.text = item.draftText?.let { "[草稿] $it" } ?: when {
                item.mentionReminder.atMe -> "[有人@我] ${item.message}"
                item.mentionReminder.atAll -> "[@所有人] ${item.message}"
                item.isLastMessageSendFailed -> "[发送失败] ${item.message}"
                else -> item.message
            }
            // A timestamp of 0 or below leaves the time empty instead of formatting it.
            binding.timeText.text = if (item.timestamp > 0) TimeTextFormatter.formatTimestamp(item.timestamp) else ""
            binding.icon.isVisible = item.isPinned
            binding.mutedIcon.isVisible = item.isMuted
            // countText is always hidden; unread state shows only through badge.
            binding.countText.isVisible = false
            // The dot wins over the number. With showUnreadDot true and unreadCount 5, only the
            // dot shows; with no dot and a count of 0, the badge is hidden.
            when {
                item.showUnreadDot -> binding.badge.showDot()
                item.unreadCount > 0 -> binding.badge.showCount(item.unreadCount)
                else -> binding.badge.hide()
            }
            binding.root.setOnClickListener { onClick(item) }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ConversationItem>() {
            override fun areItemsTheSame(oldItem: ConversationItem, newItem: ConversationItem): Boolean =
                (oldItem as ConversationItem.Conversation).conversationId == (newItem as ConversationItem.Conversation).conversationId

            override fun areContentsTheSame(oldItem: ConversationItem, newItem: ConversationItem): Boolean = oldItem == newItem
        }
    }
}
