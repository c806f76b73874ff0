/*
 * Pages through a fixed list of preview images, one page per item. Each holder picks what to load
 * from the item's fields and hands it to Glide with a placeholder. The list is given once at
 * construction, and its size is the page count.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.moments.model.MediaPreviewImageItem
import app.resources.DrawableIds
import com.bumptech.glide.Glide
import com.dx.show.app.core.util.LocalMediaPreview
import com.dx.show.databinding.ItemMediaPreviewImageBinding

class MediaPreviewImagePagerAdapter(
    private val items: List<MediaPreviewImageItem>
) : RecyclerView.Adapter<MediaPreviewImagePagerAdapter.MediaPreviewImageViewHolder>() {

    class MediaPreviewImageViewHolder(
        private val binding: ItemMediaPreviewImageBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MediaPreviewImageItem) {
            Glide.with(binding.imageView)
                .load(
                    when {
                        item.imageUrl.startsWith("/") -> LocalMediaPreview.create(binding.root.context, item.imageUrl)
                        item.imageUrl.isNotBlank() -> item.imageUrl
                        item.imageRes != 0 -> item.imageRes
                        else -> null
                    }
                )
                .placeholder(DrawableIds.imagePlaceholder)
                .error(DrawableIds.imagePlaceholder)
                .into(binding.imageView)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MediaPreviewImageViewHolder {
        val binding = ItemMediaPreviewImageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MediaPreviewImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MediaPreviewImageViewHolder, position: Int) {
        // The position indexes straight into items, so it must be below items.size.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
