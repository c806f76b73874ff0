/*
 * Renders each live-chat message as one styled text line: an optional coloured nickname, clickable
 * when the item has a userId, followed by coloured content. A nickname tap goes through
 * ClickableMessageSpan back to the adapter's onUserClick with that row's item. Items are matched
 * by id and redrawn when they are no longer equal.
 */
package com.dx.show.app.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.databinding.ItemLiveChatMessageBinding
import app.model.LiveChatItem

class LiveChatMessageAdapter(
    private val onUserClick: (LiveChatItem) -> Unit
) : ListAdapter<LiveChatItem, LiveChatMessageAdapter.Holder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemLiveChatMessageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class Holder(
        private val binding: ItemLiveChatMessageBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The text is rebuilt from scratch on each bind, so spans from a previous item never carry
         * over to a reused holder.
         */
        fun bind(item: LiveChatItem) {
            binding.messageLayout.contentDescription = null
            val message = SpannableStringBuilder()
            if (item.displayNickname.isNotBlank()) {
                // The colour span covers the separator too, but the clickable span below covers
                // only the nickname, so tapping "：" does nothing.
                val nicknameText = item.displayNickname + if (item.showNicknameSeparator) "：" else ""
                message.append(nicknameText)
                message.setSpan(
                    ForegroundColorSpan(item.nicknameColor),
                    0,
                    nicknameText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (item.userId.isNotBlank()) {
                    message.setSpan(
                        ClickableMessageSpan(this@LiveChatMessageAdapter, item),
                        0,
                        item.displayNickname.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Content styling starts after any nickname prefix, or at 0 when there is none.
            val contentStart = message.length
            message.append(item.content)
            message.setSpan(
                ForegroundColorSpan(item.contentColor),
                contentStart,
                message.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.messageText.setFormattedText(message)
            // ClickableSpan only receives taps under LinkMovementMethod, so messages without a
            // userId get none and do not handle link touches.
            binding.messageText.movementMethod = if (item.userId.isNotBlank()) {
                LinkMovementMethod.getInstance()
            } else {
                null
            }
            // Hides the highlight that LinkMovementMethod draws behind a pressed span.
            binding.messageText.highlightColor = Color.TRANSPARENT
        }
    }

    /**
     * The adapter is passed in explicitly because this nested class is not inner.
     */
    private class ClickableMessageSpan(
        private val adapter: LiveChatMessageAdapter,
        private val item: LiveChatItem
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            adapter.onUserClick.invoke(item)
        }

        /**
         * Keeps the nickname in its own colour without the default link underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = item.nicknameColor
            ds.isUnderlineText = false
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<LiveChatItem>() {
        override fun areItemsTheSame(oldItem: LiveChatItem, newItem: LiveChatItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: LiveChatItem, newItem: LiveChatItem): Boolean {
            // Relies on LiveChatItem's equals, so any field it compares triggers a rebind.
            return oldItem == newItem
        }
    }
}
