/*
 * Click listener that asks the adapter to toggle playback for the item resolved through the
 * holder.
 */
package com.dx.show.app.adapter

import android.view.View
import com.dx.show.app.adapter.FeedVideoPagerAdapter.ShortVideoFeedViewHolder
import com.dx.show.app.model.FeedVideoItem

internal class ShortVideoItemClickListener(
    private val adapter: FeedVideoPagerAdapter,
    private val holder: ShortVideoFeedViewHolder,
    private val item: FeedVideoItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Unlike the other callbacks, this one falls back to the captured item when resolving
        // fails, so the toggle is always requested.
        adapter.onPlayToggleClick(holder.resolveItemOf(item) ?: item)
    }
}
