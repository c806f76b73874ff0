/*
 * Click callback that opens the owner menu through the adapter for the resolved item, together
 * with the holder's more icon view.
 */
package com.dx.show.app.adapter

import android.view.View
import com.dx.show.app.adapter.FeedVideoPagerAdapter.ShortVideoFeedViewHolder
import com.dx.show.app.model.FeedVideoItem

internal class ShortVideoMoreMenuClick(
    private val adapter: FeedVideoPagerAdapter,
    private val holder: ShortVideoFeedViewHolder,
    private val item: FeedVideoItem
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.onOwnerMenuClick(
            holder.resolveItemOf(item) ?: return,
            holder.binding.ivMore
        )
    }
}
