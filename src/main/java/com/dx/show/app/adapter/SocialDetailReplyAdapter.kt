/*
 * Shows a list of replies in a RecyclerView, optionally followed by one loading row at the end.
 * Callers push data through submitReplies, which wraps each reply as a ListItem, skips the update
 * when the built list equals the current one, and otherwise hands it to the diffing base class.
 * The diff callback matches rows by reply id. When only the like count or liked flag changed, it
 * emits a payload, so the three-argument onBindViewHolder redraws just the like views instead of
 * rebinding the whole row. The adapter holds the click callbacks and passes them into each view
 * holder on bind.
 */
package com.dx.show.app.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.util.formatInt
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.databinding.ItemSocialDetailReplyBinding
import com.dx.show.databinding.ItemSocialDetailReplyLoadingBinding
import app.model.SocialDetailReplyItem
import app.resources.ColorIds as AppColors

class SocialDetailReplyAdapter(
    items: List<SocialDetailReplyItem>,
    private val onProfileClick: ((String, String) -> Unit)?,
    private val onReplyClick: ((SocialDetailReplyItem, View) -> Unit)?,
    private val onDeleteClick: ((SocialDetailReplyItem) -> Unit)?,
    private val onLikeClick: ((SocialDetailReplyItem) -> Unit)?
) : BaseDiffListAdapter<SocialDetailReplyAdapter.ListItem, RecyclerView.ViewHolder>(REPLY_DIFF_CALLBACK) {

    /**
     * Row model. Reply rows compare by their wrapped item through data-class equality, and Loading
     * is a singleton, so any two loading rows are equal.
     */
    sealed interface ListItem {
        data class Reply(val item: SocialDetailReplyItem) : ListItem
        object Loading : ListItem
    }

    /**
     * Runs the first submit with no loading row, so the list starts with exactly the given
     * replies.
     */
    init {
        submitReplies(items)
    }

    /**
     * Returns false and submits nothing when the rebuilt list equals currentList, so
     * commitCallback is not handed on in that case. Callers that wait on it should check the
     * return value.
     */
    fun submitReplies(
        items: List<SocialDetailReplyItem>,
        showLoadingItem: Boolean = false,
        commitCallback: Runnable? = null
    ): Boolean {
        val nextItems = buildItems(items = items, showLoadingItem = showLoadingItem)
        if (currentList == nextItems) {
            return false
        }
        if (commitCallback == null) {
            submitItems(nextItems)
        } else {
            submitItems(nextItems, commitCallback)
        }
        return true
    }

    override fun getItemViewType(position: Int): Int {
        // Loading maps to its own view type and every Reply row uses the reply type. The when is
        // exhaustive over the sealed interface, so it needs no else branch.
        return when (getItem(position)) {
            ListItem.Loading -> VIEW_TYPE_LOADING
            is ListItem.Reply -> VIEW_TYPE_REPLY
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Loading rows have nothing to bind, so only a reply holder paired with a Reply item is
        // filled in.
        if (holder is SocialDetailReplyViewHolder && item is ListItem.Reply) {
            holder.bind(
                item = item.item,
                onProfileClick = onProfileClick,
                onReplyClick = onReplyClick,
                onDeleteClick = onDeleteClick,
                onLikeClick = onLikeClick
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than the loading one inflates a reply row.
        return if (viewType == VIEW_TYPE_LOADING) {
            SocialDetailReplyLoadingViewHolder(ItemSocialDetailReplyLoadingBinding.inflate(inflater, parent, false))
        } else {
            SocialDetailReplyViewHolder(ItemSocialDetailReplyBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)
        // If any payload is the like marker, only the like count, colour and like listeners are
        // refreshed. Otherwise the call falls through to super.
        if (holder is SocialDetailReplyViewHolder && item is ListItem.Reply && payloads.any { it == REPLY_LIKE_PAYLOAD }) {
            holder.bindLike(item.item, onLikeClick)
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    class SocialDetailReplyViewHolder(
        private val binding: ItemSocialDetailReplyBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: SocialDetailReplyItem,
            onProfileClick: ((String, String) -> Unit)?,
            onReplyClick: ((SocialDetailReplyItem, View) -> Unit)?,
            onDeleteClick: ((SocialDetailReplyItem) -> Unit)?,
            onLikeClick: ((SocialDetailReplyItem) -> Unit)?
        ) {
            binding.avatar.setAvatar(item.avatarUrl, item.avatarRes)
            // The nickname goes into likeCountText and the reply target into shareText.
            // replyCountText gets displayPublishTime, or publishTime when that is null. bindLike
            // puts the like count in nameText.
            binding.likeCountText.text = item.nickname
            binding.shareText.text = item.replyTarget
            binding.contentText.setFormattedText(item.content)
            binding.replyCountText.text = item.displayPublishTime ?: item.publishTime
            bindLike(item, onLikeClick)
            binding.avatar.setOnClickListener { onProfileClick?.invoke(item.nickname, item.creatorId) }
            binding.likeCountText.setOnClickListener { onProfileClick?.invoke(item.nickname, item.creatorId) }
            // The reply target opens a profile with an empty id string.
            binding.shareText.setOnClickListener { onProfileClick?.invoke(item.replyTarget, "") }
            // The delete control in timeText shows only when a delete callback exists and the
            // creator is the current user. Its click listener is set either way.
            binding.timeText.isVisible = onDeleteClick != null && AuthSessionManager.isCurrentUser(item.creatorId)
            binding.timeText.setOnClickListener { onDeleteClick?.invoke(item) }
            // Tapping the row or moreText both call onReplyClick, with the row root as the anchor
            // view.
            binding.root.setOnClickListener { onReplyClick?.invoke(item, binding.root) }
            binding.moreText.setOnClickListener { onReplyClick?.invoke(item, binding.root) }
        }

        /**
         * Also called on its own for like-only payloads, so it sets all like state: count text,
         * tint of the icon and text, and click listeners that pass the item from this latest bind.
         */
        fun bindLike(item: SocialDetailReplyItem, onLikeClick: ((SocialDetailReplyItem) -> Unit)?) {
            val context = binding.root.context
            binding.nameText.text = item.likeCount.formatInt()
            val likeColor = context.getColor(
                if (item.isLiked) AppColors.likeActive else AppColors.likeInactive
            )
            binding.actionIcon.imageTintList = ColorStateList.valueOf(likeColor)
            binding.nameText.setTextColor(likeColor)
            binding.actionIcon.setOnClickListener { onLikeClick?.invoke(item) }
            binding.nameText.setOnClickListener { onLikeClick?.invoke(item) }
        }
    }

    /**
     * Holds the loading row, which needs no binding after inflation.
     */
    class SocialDetailReplyLoadingViewHolder(
        binding: ItemSocialDetailReplyLoadingBinding
    ) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val VIEW_TYPE_REPLY = 1
        private const val VIEW_TYPE_LOADING = 2
        /**
         * Marker that the payload bind checks by equality to detect a like-only change.
         */
        private const val REPLY_LIKE_PAYLOAD = "reply_like_payload"

        val REPLY_DIFF_CALLBACK: DiffUtil.ItemCallback<ListItem> = object : DiffUtil.ItemCallback<ListItem>() {
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return when {
                    // Replies match by id, so a changed reply with the same id is updated in
                    // place. A Reply never matches Loading.
                    oldItem is ListItem.Reply && newItem is ListItem.Reply -> oldItem.item.id == newItem.item.id
                    oldItem is ListItem.Loading && newItem is ListItem.Loading -> true
                    else -> false
                }
            }

            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return oldItem == newItem
            }

            // Example: old likeCount 3, isLiked false, and new 4, true, with all else equal. The
            // copy makes old equal new, and the like fields differ, so REPLY_LIKE_PAYLOAD is
            // returned. If content also changed, the copy still differs, and null forces a full
            // rebind.
            override fun getChangePayload(oldItem: ListItem, newItem: ListItem): Any? {
                val oldReplyItem = (oldItem as? ListItem.Reply)?.item
                val newReplyItem = (newItem as? ListItem.Reply)?.item
                if (oldReplyItem == null || newReplyItem == null) {
                    return null
                }
                val oldWithoutLikeState = oldReplyItem.copy(
                    likeCount = newReplyItem.likeCount,
                    isLiked = newReplyItem.isLiked
                )
                if (oldWithoutLikeState != newReplyItem) {
                    return null
                }
                return if (oldReplyItem.likeCount != newReplyItem.likeCount || oldReplyItem.isLiked != newReplyItem.isLiked) {
                    REPLY_LIKE_PAYLOAD
                } else {
                    null
                }
            }
        }

        /**
         * Keeps reply order and appends at most one Loading row at the end. Empty items with
         * showLoadingItem true gives only the loading row.
         */
        fun buildItems(items: List<SocialDetailReplyItem>, showLoadingItem: Boolean): List<ListItem> {
            return items.map(ListItem::Reply).toMutableList<ListItem>().apply {
                if (showLoadingItem) {
                    add(ListItem.Loading)
                }
            }
        }
    }
}
