/*
 * Binds each moment media item to a row: its preview loads into the shape view, the image view
 * shows only for videos, and a row tap passes the item it was bound with to onItemClick. The only
 * comparison given to diffCallback matches items by id.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.logging.loadCenterCrop
import app.model.ContactDetailMediaItem
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.databinding.ItemContactDetailMediaBinding

/** The contact's latest moment media: the preview image, with the play mark on videos; a tap opens the profile. */
class ContactDetailMediaAdapter(
    private val onItemClick: (ContactDetailMediaItem) -> Unit
) : BaseDiffListAdapter<ContactDetailMediaItem, ContactDetailMediaAdapter.MediaViewHolder>(
    diffCallback({ oldItem: ContactDetailMediaItem, newItem: ContactDetailMediaItem -> oldItem.id == newItem.id })
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder =
        MediaViewHolder(ItemContactDetailMediaBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.mediaShape.loadCenterCrop(item.previewUrl, null, null)
        // isVisible sets GONE when false, so the mark takes no space on image items.
        holder.binding.mediaImage.isVisible = item.isVideo
        // The listener captures the item from this bind, and each rebind replaces it.
        holder.binding.root.setOnClickListener { onItemClick(item) }
    }

    class MediaViewHolder(val binding: ItemContactDetailMediaBinding) : RecyclerView.ViewHolder(binding.root)
}
