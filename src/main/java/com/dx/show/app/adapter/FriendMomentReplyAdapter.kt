/*
 * Shows the replies under a single friend moment, with names, formatted text and an optional image
 * grid per reply. bindMoment stores the moment and submits its replies; each reply-button or row
 * tap is then paired with that stored moment before reaching the caller. The diff matches rows by
 * reply id and rebinds only when a reply's data as a whole changes.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.model.SocialImageItem
import app.moments.model.FriendMomentItem
import app.moments.model.FriendMomentReplyItem
import app.moments.model.setImageGridSpans
import app.moments.model.ReplySpacingDecoration
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.databinding.ItemFriendMomentsReplyBinding

class FriendMomentReplyAdapter(
    private val onReplyClick: (FriendMomentItem, FriendMomentReplyItem) -> Unit,
    private val onSenderClick: (FriendMomentReplyItem) -> Unit,
    private val onTargetClick: (FriendMomentReplyItem) -> Unit,
    private val onImageClick: (Int, List<SocialImageItem>) -> Unit,
) : BaseDiffListAdapter<FriendMomentReplyItem, FriendMomentReplyAdapter.ReplyViewHolder>(
        object : DiffUtil.ItemCallback<FriendMomentReplyItem>() {
            override fun areItemsTheSame(
                oldItem: FriendMomentReplyItem,
                newItem: FriendMomentReplyItem,
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: FriendMomentReplyItem,
                newItem: FriendMomentReplyItem,
            ): Boolean = oldItem == newItem
        },
    ) {
    
    // Stays null until bindMoment runs; while it is null, reply taps are silently dropped.
    private var currentMoment: FriendMomentItem? = null

    // Use this rather than submitting replies directly, otherwise reply taps have no moment to
    // pair with.
    fun bindMoment(item: FriendMomentItem) {
        currentMoment = item
        submitItems(item.replies)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplyViewHolder {
        val binding = ItemFriendMomentsReplyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReplyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ReplyViewHolder, position: Int) {
        // The moment is read when the tap happens, so after a rebind to another moment, taps
        // report the newest one.
        holder.bind(
            getItem(position),
            onReplyClick = { reply -> currentMoment?.let { onReplyClick(it, reply) } },
            onSenderClick = onSenderClick,
            onTargetClick = onTargetClick,
            onImageClick = onImageClick,
        )
    }

    class ReplyViewHolder(
        private val binding: ItemFriendMomentsReplyBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: FriendMomentReplyItem,
            onReplyClick: (FriendMomentReplyItem) -> Unit,
            onSenderClick: (FriendMomentReplyItem) -> Unit,
            onTargetClick: (FriendMomentReplyItem) -> Unit,
            onImageClick: (Int, List<SocialImageItem>) -> Unit,
        ) {
            // Both fields must be non-blank; a target id with an empty nickname, for example,
            // hides the "reply to" part.
            val hasTarget = !item.targetUserId.isNullOrBlank() && !item.targetNickname.isNullOrBlank()
            
            binding.tvSenderName.text = item.senderNickname
            binding.tvReplyTo.visibility = if (hasTarget) View.VISIBLE else View.GONE
            binding.tvTargetName.visibility = if (hasTarget) View.VISIBLE else View.GONE
            binding.tvTargetName.text = item.targetNickname.orEmpty()
            // The reply button appears only on the current user's own replies, but the row tap
            // below fires the same callback for any reply.
            binding.btnReply.visibility = if (AuthSessionManager.isCurrentUser(item.senderUserId)) View.VISIBLE else View.GONE

            binding.btnReply.setOnClickListener { onReplyClick(item) }
            binding.root.setOnClickListener { onReplyClick(item) }

            // These listeners on the name views take their taps, so tapping a name opens that user
            // instead of triggering the row's reply action.
            binding.tvSenderName.setOnClickListener { onSenderClick(item) }
            binding.tvTargetName.setOnClickListener { onTargetClick(item) }

            binding.tvReplyContent.setFormattedText(item.content)

            bindMedia(item.mediaList, onImageClick)
        }

        private fun bindMedia(
            mediaList: List<SocialImageItem>,
            onImageClick: (Int, List<SocialImageItem>) -> Unit,
        ) {
            binding.rvReplyMedia.visibility = if (mediaList.isEmpty()) View.GONE else View.VISIBLE
            // With no media the grid is hidden and left with its previous adapter, which is
            // harmless while it stays hidden.
            if (mediaList.isEmpty()) return
            
            binding.rvReplyMedia.setImageGridSpans(mediaList.size)
            
            // Holders are recycled, so the decoration is added once only; without this check the
            // spacing would grow on each rebind.
            if (binding.rvReplyMedia.itemDecorationCount == 0) {
                binding.rvReplyMedia.addItemDecoration(ReplySpacingDecoration())
            }
            // A fresh adapter is built on each bind, with the same list passed as both items and
            // source, so the index passed to onImageClick points into mediaList.
            binding.rvReplyMedia.adapter = SocialImageAdapter(
                items = mediaList,
                sourceImageList = mediaList,
                onItemClick = onImageClick,
            )
        }
    }
}
