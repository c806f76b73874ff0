/*
 * Click callback that opens the drama detail through the adapter, using the item the holder
 * resolves from the one bound at creation.
 */
package com.dx.show.app.adapter

import android.view.View
import com.dx.show.app.adapter.FeedVideoPagerAdapter.ShortDramaFeedViewHolder
import com.dx.show.app.model.FeedVideoItem

internal class ShortDramaItemClick(
    private val adapter: FeedVideoPagerAdapter,
    private val holder: ShortDramaFeedViewHolder,
    private val item: FeedVideoItem
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.onDramaDetailClick(
            holder.resolveItemOf(item) ?: return
        )
    }
}
