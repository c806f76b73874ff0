/*
 * Builds a two-section emoji grid from a list of TuiEmoji held in the adapter. setEmojis sorts the
 * list by numeric faceId, and markUsed stamps an emoji as most recent. Both then call
 * buildSections, which turns the list into a "recent" header and emojis followed by an "all"
 * header and every emoji, then submits that list to ListAdapter. getSpanSize lets a grid layout
 * stretch headers across the full row. Clicks are passed to the onEmojiClick callback.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.util.TuiEmoji
import com.dx.show.databinding.ItemTuiEmojiBinding
import com.dx.show.databinding.ItemTuiEmojiSectionBinding
import app.resources.StringIds as Strings

class TuiEmojiPickerAdapter(
    private val onEmojiClick: (TuiEmoji) -> Unit,
) : ListAdapter<TuiEmojiPickerAdapter.ListItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * The recent section holds at most this many emojis.
         */
        private const val RECENT_LIMIT = 8

        /**
         * Headers match by section, and emojis match by section plus key. As a result, the same
         * emoji in "recent" and "all" counts as two different rows, and a header never matches an
         * emoji.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ListItem>() {
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                if (oldItem is ListItem.Header && newItem is ListItem.Header) {
                    return oldItem.section == newItem.section
                }
                if (oldItem is ListItem.Emoji && newItem is ListItem.Emoji) {
                    return oldItem.section == newItem.section && oldItem.emoji.key == newItem.emoji.key
                }
                return false
            }

            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Kept sorted by faceId. This list is the only source buildSections reads.
     */
    private var emojis: List<TuiEmoji> = emptyList()

    fun setEmojis(items: List<TuiEmoji>) {
        emojis = items.sortedWith(NumericCodeComparator())
        buildSections()
    }

    fun markUsed(emoji: TuiEmoji) {
        // The new stamp is one above the current maximum, so the emoji becomes the most recent.
        // For example, a maximum of 5 gives 6, and an empty list gives 1. Every entry with a
        // matching key is updated, while an unknown key changes nothing.
        val maxLastUsedAt = emojis.maxOfOrNull { it.lastUsedAt } ?: 0L
        val lastUsedAt = maxLastUsedAt + 1L
        emojis = emojis.map { item ->
            if (item.key == emoji.key) item.copy(lastUsedAt = lastUsedAt) else item
        }
        buildSections()
    }

    /**
     * Headers fill all spanCount columns. Emojis, and positions outside the list, take one column.
     */
    fun getSpanSize(position: Int, spanCount: Int): Int {
        return when (currentList.getOrNull(position)) {
            is ListItem.Header -> spanCount
            else -> 1
        }
    }

    private fun buildSections() {
        // With no emojis, the list is cleared and no headers are shown.
        if (emojis.isEmpty()) {
            submitList(emptyList())
            return
        }
        // Recently used emojis first, topped up with the remaining ones in list order.
        val recent = emojis
            .filter { it.lastUsedAt > 0L }
            .sortedWith(LastUsedComparator())
        val recentKeys = recent.map { it.key }.toSet()
        val fallbackRecent = emojis
            .filter { it.key !in recentKeys }
        // For example, with 3 used emojis out of 20, the recent section shows those 3
        // newest-first, then the first 5 unused emojis in faceId order.
        val recentItems = (recent + fallbackRecent).take(RECENT_LIMIT)

        // Every emoji appears in "all", so recent ones appear twice.
        val items = buildList {
            add(ListItem.Header(section = "recent", titleRes = Strings.recentEmojisTitle))
            addAll(recentItems.map { ListItem.Emoji(section = "recent", emoji = it) })
            add(ListItem.Header(section = "all", titleRes = Strings.allEmojisTitle))
            addAll(emojis.map { ListItem.Emoji(section = "all", emoji = it) })
        }
        submitList(items)
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is ListItem.Header -> 1
            is ListItem.Emoji -> 2
        }
    }

    /**
     * Any view type other than 1 gets an emoji holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> SectionViewHolder(
                ItemTuiEmojiSectionBinding.inflate(inflater, parent, false),
            )

            else -> EmojiViewHolder(
                ItemTuiEmojiBinding.inflate(inflater, parent, false),
                onEmojiClick,
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts depend on getItemViewType giving headers view type 1.
        when (val item = getItem(position)) {
            is ListItem.Header -> (holder as SectionViewHolder).bind(item)
            is ListItem.Emoji -> (holder as EmojiViewHolder).bind(item.emoji)
        }
    }

    sealed interface ListItem {
        data class Header(val section: String, @StringRes val titleRes: Int) : ListItem
        data class Emoji(val section: String, val emoji: TuiEmoji) : ListItem
    }

    /**
     * Compares faceId as a number, so "3" sorts before "12". A faceId that does not parse sorts as
     * Int.MAX_VALUE, which puts it last. Because sortedWith is stable, ties keep their input
     * order.
     */
    private class NumericCodeComparator : Comparator<TuiEmoji> {
        override fun compare(a: TuiEmoji, b: TuiEmoji): Int {
            val left = a.faceId.toIntOrNull() ?: Int.MAX_VALUE
            val right = b.faceId.toIntOrNull() ?: Int.MAX_VALUE
            return left.compareTo(right)
        }
    }

    /**
     * Swapping the arguments sorts the largest lastUsedAt, the newest, first.
     */
    private class LastUsedComparator : Comparator<TuiEmoji> {
        override fun compare(a: TuiEmoji, b: TuiEmoji): Int {
            return b.lastUsedAt.compareTo(a.lastUsedAt)
        }
    }

    class SectionViewHolder(
        private val binding: ItemTuiEmojiSectionBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ListItem.Header) {
            binding.textView.setText(item.titleRes)
        }
    }

    class EmojiViewHolder(
        private val binding: ItemTuiEmojiBinding,
        private val onEmojiClick: (TuiEmoji) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(emoji: TuiEmoji) {
            binding.emojiImage.setImageResource(emoji.drawableRes)
            binding.emojiImage.contentDescription = emoji.key
            // The listener is set again on each bind, so a recycled holder reports the emoji it
            // currently shows.
            binding.root.setOnClickListener {
                onEmojiClick(emoji)
            }
        }
    }
}
