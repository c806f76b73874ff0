/*
 * Shows a list of interaction entries in a RecyclerView, using one of two row layouts per entry.
 * getItemViewType picks the layout from each item's hasAggregateId, onCreateViewHolder inflates
 * the matching binding and hands it the click callbacks, and onBindViewHolder passes the item to
 * that holder's bind. Aggregate rows show an avatar stack, while comment rows show one avatar plus
 * reply and like controls. Both holders set their views and listeners from the item on every bind,
 * so a recycled row keeps nothing from the item shown before.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.databinding.ItemInteractionCommentAggregateBinding
import com.dx.show.databinding.ItemInteractionCommentBinding
import app.logging.load as loadImage
import app.model.InteractionActor
import app.model.InteractionCommentItem
import app.resources.ColorIds as Colors
import app.resources.DrawableIds as Drawables

/**
 * Every holder this adapter creates gets these four callbacks. The diff callback treats two items
 * as the same entry when their id values are equal.
 */
class InteractionCommentAdapter(
    private val onItemClick: (InteractionCommentItem) -> Unit,
    private val onActorClick: (InteractionActor) -> Unit,
    private val onReplyClick: (InteractionCommentItem) -> Unit,
    private val onLikeClick: (InteractionCommentItem) -> Unit,
    items: List<InteractionCommentItem> = emptyList()
) : BaseDiffListAdapter<InteractionCommentItem, RecyclerView.ViewHolder>(
    createDiffCallback({ oldItem: InteractionCommentItem, newItem: InteractionCommentItem ->
        oldItem.id == newItem.id
    })
) {

    // Hands the constructor list to submitItems so the adapter starts with those rows. With the
    // default empty list, nothing is shown until items are submitted later.
    init {
        submitItems(items)
    }

    override fun getItemViewType(position: Int): Int {
        // The view type depends only on hasAggregateId, and it must match the holder class
        // created for that type.
        return if (getItem(position).hasAggregateId) {
            TYPE_AGGREGATE
        } else {
            TYPE_COMMENT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // onCreateViewHolder fixed the holder class from the view type, so these checks pick the
        // matching bind. Any other holder type is left unbound.
        when (holder) {
            is AggregateViewHolder -> holder.bind(item)
            is CommentViewHolder -> holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Every view type other than TYPE_AGGREGATE falls through to the comment layout.
        if (viewType == TYPE_AGGREGATE) {
            val binding = ItemInteractionCommentAggregateBinding.inflate(inflater, parent, false)
            return AggregateViewHolder(binding, onItemClick, onActorClick)
        }
        val binding = ItemInteractionCommentBinding.inflate(inflater, parent, false)
        return CommentViewHolder(binding, onItemClick, onActorClick, onReplyClick, onLikeClick)
    }

    // The two values only need to differ, and getItemViewType and onCreateViewHolder must use the
    // same pair.
    companion object {
        private const val TYPE_COMMENT = 0
        private const val TYPE_AGGREGATE = 1
    }

    class AggregateViewHolder(
        private val binding: ItemInteractionCommentAggregateBinding,
        private val onItemClick: (InteractionCommentItem) -> Unit,
        private val onActorClick: (InteractionActor) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Sets the stack, texts, cover and root click for one aggregate item.
         */
        fun bind(item: InteractionCommentItem) {
            binding.avatarStack.setAvatars(
                urls = item.avatarUrls,
                emptyFallbackRes = Drawables.avatarPlaceholder
            )
            // The index reported by the stack is looked up in actors, not in avatarUrls. An index
            // past the end of actors yields null, and then no callback runs.
            binding.avatarStack.setOnActorClickListener { index ->
                item.actors.getOrNull(index)?.let(onActorClick)
            }
            // The content string also serves as the accessibility description of the whole stack.
            binding.avatarStack.contentDescription = item.content
            binding.primaryText.setFormattedText(item.content)
            binding.secondaryText.text = item.time
            // A cover is hidden only for sub type 1 without a cover URL; otherwise the resource is the fallback.
            val shouldShowCover = !(item.subType == 1 && item.coverUrl.isBlank())
            binding.avatarImage.isVisible = shouldShowCover
            if (shouldShowCover) {
                binding.avatarImage.loadImage(item.coverUrl.takeIf { it.isNotBlank() } ?: item.coverRes, item.coverRes, item.coverRes)
            } else {
                // Clearing the Glide request first stops an earlier load on a recycled view from
                // finishing later and filling the hidden image. The drawable is then emptied as
                // well.
                Glide.with(binding.avatarImage).clear(binding.avatarImage)
                binding.avatarImage.setImageDrawable(null)
            }
            // Listeners are replaced on each bind, so the lambda captures the current item rather
            // than one bound before recycling.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
        }
    }

    class CommentViewHolder(
        private val binding: ItemInteractionCommentBinding,
        private val onItemClick: (InteractionCommentItem) -> Unit,
        private val onActorClick: (InteractionActor) -> Unit,
        private val onReplyClick: (InteractionCommentItem) -> Unit,
        private val onLikeClick: (InteractionCommentItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Fills one comment row. A click on the avatar sends the first actor, or nothing when
         * actors is empty. A click on the row sends the item, bodyLayout sends it to onReplyClick
         * and headerLayout sends it to onLikeClick.
         */
        fun bind(item: InteractionCommentItem) {
            binding.avatar.setAvatar(
                url = item.avatarUrl,
                fallbackRes = item.avatarRes
            )
            binding.avatar.setOnClickListener {
                item.actors.firstOrNull()?.let(onActorClick)
            }
            // The view names do not follow the fields here: contentText gets the nickname,
            // replyCountText gets the time and nameText gets the formatted content.
            binding.contentText.text = item.nickname
            binding.replyCountText.text = item.time
            binding.nameText.setFormattedText(item.content)
            // Only a fallback resource is passed, so the reply avatar shows replyAvatarRes and no
            // URL.
            binding.replyAvatar.setAvatar(
                fallbackRes = item.replyAvatarRes
            )
            // A cover is hidden only for sub type 1 without a cover URL; otherwise the resource is the fallback.
            val shouldShowCover = !(item.subType == 1 && item.coverUrl.isBlank())
            binding.image.isVisible = shouldShowCover
            if (shouldShowCover) {
                binding.image.loadImage(item.coverUrl.takeIf { it.isNotBlank() } ?: item.coverRes, item.coverRes, item.coverRes)
            } else {
                Glide.with(binding.image).clear(binding.image)
                binding.image.setImageDrawable(null)
            }
            // Runs on every bind so that a recycled row does not keep the like state of an earlier
            // item.
            setLiked(item.liked)
            binding.root.setOnClickListener {
                onItemClick(item)
            }
            binding.bodyLayout.setOnClickListener {
                onReplyClick(item)
            }
            binding.headerLayout.setOnClickListener {
                onLikeClick(item)
            }
        }

        /**
         * Sets the background, icon and text colour from one flag and assigns each of them in both
         * branches. The colour id is resolved through the row's context. For liked = false the row
         * gets likeButtonBackground, likeIcon and likeText.
         */
        fun setLiked(liked: Boolean) {
            val context = binding.root.context
            binding.headerLayout.setBackgroundResource(
                if (liked) {
                    Drawables.likeButtonBackgroundActive
                } else {
                    Drawables.likeButtonBackground
                }
            )
            binding.icon.setImageResource(
                if (liked) {
                    Drawables.likeIconActive
                } else {
                    Drawables.likeIcon
                }
            )
            binding.timeText.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (liked) {
                        Colors.likeTextActive
                    } else {
                        Colors.likeText
                    }
                )
            )
        }
    }
}
