/*
 * Displays home feed items in a RecyclerView. An AsyncListDiffer owns the displayed list, and its
 * committed list backs the item count, binding and indexOfItem. ItemDiffCallback decides item
 * identity and equality, and returns a like-state payload that makes onBindViewHolder refresh only
 * the stats row and the stored item. Each holder records the id of the item it is bound to, so
 * cover-load results and whenCoverReady callbacks from an earlier binding are dropped or answered
 * with false. Rebinding and recycling clear that state.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.logging.loadCenterCropWithCallbacks
import app.model.HomeFeedItem
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds
import com.dx.show.app.core.util.formatInt
import com.dx.show.databinding.ItemHomeFeedBinding

class HomeFeedAdapter(
    items: List<HomeFeedItem> = emptyList(),
    private val onItemClick: ((HomeFeedItem) -> Unit)? = null,
    private val onLikeClick: ((HomeFeedItem) -> Unit)? = null,
) : RecyclerView.Adapter<HomeFeedAdapter.HomeFeedViewHolder>() {

    /**
     * The differ holds the committed list, so positions passed in by RecyclerView index the same
     * list that the last diff was dispatched against.
     */
    private val differ = AsyncListDiffer(this, ItemDiffCallback())

    private val currentItems: List<HomeFeedItem>
        get() = differ.currentList

    init {
        // On the first submission the differ adopts the list immediately, so the constructor items
        // are counted at once.
        differ.submitList(items)
    }

    /**
     * Trims only the argument, not the stored ids, so " a1 " matches an item with id "a1". Returns
     * -1 for a blank id or an id that is not found.
     */
    fun indexOfItem(itemId: String): Int {
        val normalized = itemId.trim()
        if (normalized.isBlank()) {
            return -1
        }
        return currentItems.indexOfFirst { it.id == normalized }
    }

    override fun getItemCount(): Int = currentItems.size

    /**
     * commitCallback runs once newItems is committed and its updates are dispatched. Only after
     * that do positions from indexOfItem refer to the new list.
     */
    fun submitItems(newItems: List<HomeFeedItem>, commitCallback: Runnable) {
        differ.submitList(newItems, commitCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFeedViewHolder {
        val binding = ItemHomeFeedBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HomeFeedViewHolder(
            binding = binding,
            onItemClick = onItemClick,
            onLikeClick = onLikeClick,
        )
    }

    override fun onBindViewHolder(holder: HomeFeedViewHolder, position: Int) {
        holder.bind(currentItems[position])
    }

    override fun onBindViewHolder(
        holder: HomeFeedViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Only the stats row and the stored item are refreshed, and the cover and avatar are left
        // alone. bindItem is needed so that click listeners receive the item with its new like
        // state. If this payload is present, the partial bind is used even when other payloads are
        // also present.
        if (payloads.contains(PAYLOAD_LIKE_STATE)) {
            holder.bindStats(currentItems[position])
            holder.bindItem(currentItems[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewRecycled(holder: HomeFeedViewHolder) {
        // Called before super so that waiting cover callbacks receive false and a late cover
        // result for the old item is ignored.
        holder.reset()
        super.onViewRecycled(holder)
    }

    class HomeFeedViewHolder(
        private val binding: ItemHomeFeedBinding,
        private val onItemClick: ((HomeFeedItem) -> Unit)?,
        private val onLikeClick: ((HomeFeedItem) -> Unit)?,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The item passed to the click listeners. It is null after reset, and clicks are then
         * ignored.
         */
        private var item: HomeFeedItem? = null
        private var coverLoaded = false
        /**
         * Guards the asynchronous cover callbacks. It is empty after reset, so no real item id
         * should match it.
         */
        private var boundItemId: String = ""
        private val pendingCallbacks = mutableListOf<(Boolean) -> Unit>()

        init {
            binding.root.setOnClickListener {
                val current = item ?: return@setOnClickListener
                onItemClick?.invoke(current)
            }
            binding.linearLayout.setOnClickListener {
                // Like clicks on special content are ignored, which matches bindStats hiding that
                // row.
                val current = item?.takeUnless { it.isSpecialContent } ?: return@setOnClickListener
                onLikeClick?.invoke(current)
            }
        }

        fun bind(item: HomeFeedItem) {
            // Callbacks waiting for the previous item are answered false before boundItemId
            // changes, so they never observe the new item's cover.
            invokeReadyCallbacks(false)
            boundItemId = item.id
            coverLoaded = false
            // The cover URL is used when it is not blank, otherwise coverRes. A failed load also
            // counts as ready, so waiters are never left pending.
            binding.ivCover.loadCenterCropWithCallbacks(
                model = item.coverUrl.takeIf { it.isNotBlank() } ?: item.coverRes,
                placeholder = DrawableIds.coverPlaceholder,
                error = DrawableIds.coverPlaceholder,
                onSuccess = { postCoverReady(item.id) },
                onFail = { postCoverReady(item.id) },
            )
            bindAvatar(item)
            binding.textSecond.text = displayTitle(item)
            bindStats(item)
            bindItem(item)
        }

        fun bindStats(item: HomeFeedItem) {
            binding.linearLayout.visibility = if (item.isSpecialContent) View.GONE else View.VISIBLE
            // For special content the row stays hidden, and the count, icon and colour keep
            // whatever they had before.
            if (item.isSpecialContent) {
                return
            }

            val context = binding.root.context
            binding.textFirst.text = item.likeCount.formatInt()
            binding.badgeImage.setImageResource(
                if (item.isLiked) DrawableIds.likedIcon else DrawableIds.likeIcon,
            )
            binding.textFirst.setTextColor(
                ContextCompat.getColor(context, if (item.isLiked) ColorIds.likedText else ColorIds.likeText),
            )
        }

        fun bindItem(item: HomeFeedItem) {
            this.item = item
            binding.linearLayout.isClickable = !item.isSpecialContent
        }

        private fun bindAvatar(item: HomeFeedItem) {
            binding.avatarView.visibility = if (item.isDramaFeed) View.GONE else View.VISIBLE
            val textParams = binding.textSecond.layoutParams as ViewGroup.MarginLayoutParams
            val targetMarginStart = if (item.isDramaFeed) {
                0
            } else {
                binding.root.resources.getDimensionPixelSize(DimenIds.avatarTextMargin)
            }
            // The layout params are reassigned only when the margin actually changes, which avoids
            // a layout request on every bind.
            if (textParams.marginStart != targetMarginStart) {
                textParams.marginStart = targetMarginStart
                binding.textSecond.layoutParams = textParams
            }
            if (item.isDramaFeed) {
                return
            }
            binding.avatarView.setAvatar(
                url = item.avatarUrl,
                fallbackRes = DrawableIds.avatarPlaceholder,
            )
        }

        // Calls back with true once the cover of itemId has loaded, or with false if the holder is rebound or recycled first.
        fun whenCoverReady(itemId: String, callback: (Boolean) -> Unit) {
            if (boundItemId != itemId) {
                callback(false)
                return
            }
            if (coverLoaded) {
                callback(true)
                return
            }
            // A queued callback is answered by the next postCoverReady for this id, by the next
            // bind, or by reset, whichever comes first.
            pendingCallbacks += callback
        }

        fun reset() {
            item = null
            boundItemId = ""
            coverLoaded = false
            invokeReadyCallbacks(false)
        }

        private fun displayTitle(item: HomeFeedItem): String {
            return if (item.isDramaFeed) {
                // Each fallback applies only when the value before it is blank. For example, a
                // blank title with episodeTitle "Ep 3" gives "Ep 3".
                item.title.ifBlank { item.episodeTitle }.ifBlank { item.nickname }
            } else {
                item.nickname
            }
        }

        private fun postCoverReady(itemId: String) {
            // Posting runs the update on the view's main thread after the loader's callback has
            // returned. The id check drops results for an item that is no longer bound.
            binding.ivCover.post {
                if (boundItemId != itemId) {
                    return@post
                }
                coverLoaded = true
                invokeReadyCallbacks(true)
            }
        }

        private fun invokeReadyCallbacks(ready: Boolean) {
            if (pendingCallbacks.isEmpty()) {
                return
            }
            // The list is copied and cleared before the callbacks run, so a callback that calls
            // whenCoverReady or triggers a rebind cannot change the list being iterated.
            val callbacks = pendingCallbacks.toList()
            pendingCallbacks.clear()
            callbacks.forEach { callback -> callback(ready) }
        }
    }

    class ItemDiffCallback : DiffUtil.ItemCallback<HomeFeedItem>() {
        override fun areItemsTheSame(oldItem: HomeFeedItem, newItem: HomeFeedItem): Boolean {
            // Besides the id, a change of drama flag, cover URL or video URL makes the two items
            // different. The row is then replaced rather than updated in place.
            return oldItem.id == newItem.id &&
                oldItem.isDramaFeed == newItem.isDramaFeed &&
                oldItem.coverUrl == newItem.coverUrl &&
                oldItem.videoUrl == newItem.videoUrl
        }

        override fun areContentsTheSame(oldItem: HomeFeedItem, newItem: HomeFeedItem): Boolean {
            return oldItem == newItem
        }

        // A partial rebind is enough when only the like count or liked state differ.
        override fun getChangePayload(oldItem: HomeFeedItem, newItem: HomeFeedItem): Any? {
            // Copying the old item with the new like fields and comparing it to the new item
            // proves that nothing else changed. The second clause requires that a like field
            // really did differ. For example, a count going from 10 to 11 with all else equal
            // yields the payload.
            val onlyLikeStateChanged = oldItem.copy(
                likeCount = newItem.likeCount,
                isLiked = newItem.isLiked,
            ) == newItem &&
                (oldItem.likeCount != newItem.likeCount || oldItem.isLiked != newItem.isLiked)

            return if (onlyLikeStateChanged) PAYLOAD_LIKE_STATE else null
        }
    }

    companion object {
        private const val PAYLOAD_LIKE_STATE = "payload_like_state"
    }
}
