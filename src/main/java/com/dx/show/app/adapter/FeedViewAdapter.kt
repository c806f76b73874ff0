/*
 * Shows a list of user rows, each with an avatar, the nickname, a status line and a share label,
 * and calls back when a row is tapped. Items go in through the base diff adapter, which matches
 * rows by id. onCreateViewHolder gives both callbacks to each holder it makes. onBindViewHolder
 * passes the item at a position to bind, which fills the views and sets the click listeners again.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.model.FeedViewUserItem
import app.resources.ResourceIds

import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemFeedViewUserBinding

/**
 * 谁看过我的动态列表适配器
 */
class FeedViewAdapter(
    items: List<FeedViewUserItem> = emptyList(),
    private val onShareClick: (FeedViewUserItem) -> Unit = {},
    private val onProfileClick: (FeedViewUserItem) -> Unit = {}
) : BaseDiffListAdapter<FeedViewUserItem, FeedViewAdapter.FeedViewViewHolder>(
    diffCallback = createDiffCallback({ old, new -> old.id == new.id })
) {
    init {
        // Items passed to the constructor go through the same submission path as later updates, so
        // they are compared by id like any other list.
        submitItems(items)
    }

    class FeedViewViewHolder(
        private val binding: ItemFeedViewUserBinding,
        private val onShareClick: (FeedViewUserItem) -> Unit,
        private val onProfileClick: (FeedViewUserItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Listeners are set again on every bind, so a recycled holder reports the item it now
         * shows and not one it showed before.
         */
        fun bind(item: FeedViewUserItem) {
            binding.avatarView.setAvatar(item.avatarUrl, item.avatarRes)
            binding.subtitleText.text = item.nickname
            binding.timeText.text = item.statusText
            // nameText works as the share button here: it shows the share label, and the nickname
            // goes in subtitleText.
            binding.nameText.text = itemView.context.getString(ResourceIds.shareAction)
            binding.nameText.setOnClickListener {
                onShareClick(item)
            }
            binding.avatarView.setOnClickListener {
                onProfileClick(item)
            }
            binding.subtitleText.setOnClickListener {
                onProfileClick(item)
            }
            // Tapping anywhere on the row except the share label opens the profile, the same as
            // tapping the avatar or the nickname.
            binding.root.setOnClickListener {
                onProfileClick(item)
            }
        }
    }

    override fun onBindViewHolder(holder: FeedViewViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewViewHolder {
        val binding = ItemFeedViewUserBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return FeedViewViewHolder(binding, onShareClick, onProfileClick)
    }
}
