/*
 * Shows the avatars of selected contacts, one per row, and matches contacts across list updates by
 * id. Each holder loads the avatar from the contact's URL and passes the contact's avatar resource
 * as the fallback.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.databinding.ItemSelectedFriendAvatarBinding
import app.model.ListItem

class SelectedFriendAvatarAdapter : BaseDiffListAdapter<ListItem.Contact, SelectedFriendAvatarAdapter.SelectedAvatarViewHolder>(
    diffCallback({ oldItem, newItem -> oldItem.id == newItem.id })
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedAvatarViewHolder {
        return SelectedAvatarViewHolder(
            binding = ItemSelectedFriendAvatarBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SelectedAvatarViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class SelectedAvatarViewHolder(
        private val binding: ItemSelectedFriendAvatarBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ListItem.Contact) {
            // Called for every bound position, so a recycled view always gets the current
            // contact's avatar in place of the one it showed before.
            binding.avatar.setAvatar(
                url = item.avatarUrl,
                fallbackRes = item.avatarRes,
            )
        }
    }
}
