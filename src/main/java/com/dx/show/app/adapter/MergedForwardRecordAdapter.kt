/*
 * Shows merged-forward records as rows through a ListAdapter, which diffs each submitted list off
 * the main thread. onCreateViewHolder inflates a row binding and wraps it in a ViewHolder.
 * onBindViewHolder passes the item at that position to ViewHolder.bind. ItemDiffCallback decides
 * which rows are kept, moved or rebound when a new list arrives.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.MergedForwardRecordItem
import app.resources.DrawableIds
import com.dx.show.app.core.util.EmojiHelper
import com.dx.show.app.core.util.TimeTextFormatter
import com.dx.show.databinding.ItemMergedForwardRecordBinding

/**
 * 合并转发记录列表适配器
 *
 * 使用 [ItemMergedForwardRecordBinding] 布局（头像 + 一级/二级/三级文本），
 * 一级文本为 preview，二级文本为 senderName，
 * 三级文本为日期。
 */
class MergedForwardRecordAdapter :
    ListAdapter<MergedForwardRecordItem, MergedForwardRecordAdapter.ViewHolder>(ItemDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemMergedForwardRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(private val binding: ItemMergedForwardRecordBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Every view is set on each call, so a recycled holder never keeps the previous item's
         * avatar, name, time or preview; the preview is rebuilt by EmojiHelper with the content
         * view's current line height.
         */
        fun bind(item: MergedForwardRecordItem) {
            binding.avatarView.setAvatar(item.avatarUrl, DrawableIds.defaultAvatar)
            binding.nameTextView.text = item.senderName
            // 时间戳不大于 0 时显示为空
            binding.timeTextView.text = item.timestamp.takeIf { it > 0 }?.let { TimeTextFormatter.formatTimestamp(it) }.orEmpty()
            binding.contentTextView.text = EmojiHelper.buildEmojiText(
                binding.contentTextView.context,
                item.preview,
                binding.contentTextView.lineHeight
            )
        }
    }

    object ItemDiffCallback : DiffUtil.ItemCallback<MergedForwardRecordItem>() {
        override fun areItemsTheSame(oldItem: MergedForwardRecordItem, newItem: MergedForwardRecordItem): Boolean {
            // Rows match by id alone, so an item whose other fields change keeps its row and is
            // rebound in place instead of being removed and inserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: MergedForwardRecordItem, newItem: MergedForwardRecordItem): Boolean {
            // Uses the item's equals; whenever it returns false for a matched id, onBindViewHolder
            // runs again for that row.
            return oldItem == newItem
        }
    }
}
