/*
 * Shows search results using the home feed layout and HomeFeedViewHolder. It relies on
 * BaseDiffListAdapter with a diff helper that treats items with equal ids as the same item.
 * Tapping the card and tapping the like row both invoke the single callback passed in.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffAdapterHelper
import com.dx.show.databinding.ItemHomeFeedBinding
import app.model.HomeFeedItem

class HomeSearchResultAdapter(
    onShortVideoClick: (HomeFeedItem) -> Unit,
) : BaseDiffListAdapter<HomeFeedItem, HomeFeedAdapter.HomeFeedViewHolder>(
    diffAdapterHelper({ oldItem: HomeFeedItem, newItem: HomeFeedItem -> oldItem.id == newItem.id })
) {

    private val shortVideoClickListener = onShortVideoClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFeedAdapter.HomeFeedViewHolder {
        val binding = ItemHomeFeedBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return HomeFeedAdapter.HomeFeedViewHolder(
            binding = binding,
            onItemClick = shortVideoClickListener,
            onLikeClick = shortVideoClickListener,
        )
    }

    override fun onBindViewHolder(holder: HomeFeedAdapter.HomeFeedViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: HomeFeedAdapter.HomeFeedViewHolder) {
        // Clears the stored item and answers any waiting cover callbacks with false before the
        // holder is reused.
        holder.reset()
        super.onViewRecycled(holder)
    }
}
