/*
 * Renders FeedCommentItem rows. onCreateViewHolder inflates the item binding, and onBindViewHolder
 * hands the item at the position to FeedCommentViewHolder.bind, which copies its fields into the
 * views. The base class gets null where the other adapter passes a diff helper.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.util.formatInt
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.databinding.ItemFeedCommentBinding
import app.model.FeedCommentItem

class FeedCommentAdapter protected constructor() : BaseDiffListAdapter<FeedCommentItem, FeedCommentAdapter.FeedCommentViewHolder>(null) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedCommentViewHolder = FeedCommentViewHolder(ItemFeedCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FeedCommentViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class FeedCommentViewHolder(private val binding: ItemFeedCommentBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FeedCommentItem) {
            // Only avatarRes is passed, so every other avatar setting keeps the defaults of
            // setAvatarDefaults.
            binding.avatar.setAvatarDefaults(avatarRes = item.avatarRes)
            binding.time.text = item.publishTime
            // Content goes through setFormattedText rather than plain text assignment, and the
            // like count is formatted by formatInt.
            binding.tvContent.setFormattedText(item.content)
            binding.likeCount.text = item.agreeCount.formatInt()
            binding.nickname.text = item.nickname
        }
    }
}
