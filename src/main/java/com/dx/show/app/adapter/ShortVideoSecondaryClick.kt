/*
 * Click callback that opens comments through the adapter for the item the holder resolves from the
 * captured one.
 */
package com.dx.show.app.adapter

import android.view.View
import com.dx.show.app.adapter.FeedVideoPagerAdapter.ShortVideoFeedViewHolder
import com.dx.show.app.model.FeedVideoItem

internal class ShortVideoSecondaryClick(
    private val adapter: FeedVideoPagerAdapter,
    private val holder: ShortVideoFeedViewHolder,
    private val item: FeedVideoItem
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.onCommentClick(
            holder.resolveItemOf(item) ?: return
        )
    }
}
