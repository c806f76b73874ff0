/*
 * Shows add-friend search results as RecyclerView rows, passing diffCallback a comparison on
 * userId. onCreateViewHolder inflates a row and gives each holder the adapter's two optional
 * callbacks and its signature flag. onBindViewHolder passes the item at that position to bind.
 * bind sets every view and replaces both click listeners on each call, so a recycled holder shows
 * only the current item.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.databinding.ItemAddFriendSearchResultBinding
import app.model.AddFriendSearchResultItem
import app.resources.ColorIds as Colors
import app.resources.StringIds as Strings

@StabilityInferred(parameters = 0)
class AddFriendSearchResultAdapter(
    private val onActionClick: ((AddFriendSearchResultItem) -> Unit)? = null,
    private val onItemClick: ((AddFriendSearchResultItem) -> Unit)? = null,
    private val showSignature: Boolean = true
) : BaseDiffListAdapter<AddFriendSearchResultItem, AddFriendSearchResultAdapter.AddFriendSearchResultViewHolder>(
    diffCallback({ oldItem: AddFriendSearchResultItem, newItem: AddFriendSearchResultItem ->
        oldItem.userId == newItem.userId
    })
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddFriendSearchResultViewHolder {
        val binding = ItemAddFriendSearchResultBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AddFriendSearchResultViewHolder(binding, onActionClick, onItemClick, showSignature)
    }

    override fun onBindViewHolder(holder: AddFriendSearchResultViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class AddFriendSearchResultViewHolder(
        private val binding: ItemAddFriendSearchResultBinding,
        private val onActionClick: ((AddFriendSearchResultItem) -> Unit)?,
        private val onItemClick: ((AddFriendSearchResultItem) -> Unit)?,
        private val showSignature: Boolean
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AddFriendSearchResultItem) {
            binding.avatar.setAvatar(item.avatarUrl, item.avatarRes)
            binding.remarkText.text = item.nickname
            // The id line is hidden when showId is blank, but its text is still set on every bind
            // so a reused row never shows an earlier user's id.
            binding.timeText.visibility = if (item.showId.isBlank()) View.GONE else View.VISIBLE
            binding.timeText.text = binding.root.context.getString(Strings.showIdFormat, item.showId)
            // Both conditions must hold: with showSignature false the signature stays hidden even
            // when it is not blank.
            binding.statusText.visibility = if (showSignature && item.signature.isNotBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.statusText.text = item.signature
            binding.nameText.text = item.actionText
            // Text color, alpha and enabled state all follow actionEnabled. True gives actionText
            // at alpha 1, and false gives actionTextDisabled at alpha 0.7.
            binding.nameText.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (item.actionEnabled) Colors.actionText else Colors.actionTextDisabled
                )
            )
            binding.nameText.alpha = if (item.actionEnabled) 1f else 0.7f
            binding.nameText.isEnabled = item.actionEnabled
            // The listener checks actionEnabled again and uses the item captured by this bind. A
            // null onActionClick makes the tap do nothing.
            binding.nameText.setOnClickListener {
                if (item.actionEnabled) {
                    onActionClick?.invoke(item)
                }
            }
            // A tap anywhere else on the row goes to onItemClick, and does nothing when that
            // callback is null.
            binding.root.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }
}
