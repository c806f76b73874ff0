/*
 * Click callback that passes its captured item straight to the adapter's share callback, with no
 * holder lookup.
 */
package com.dx.show.app.adapter

import android.view.View
import com.dx.show.app.model.FeedVideoItem

internal class ShortVideoAdapterClick(
    private val adapter: FeedVideoPagerAdapter,
    private val item: FeedVideoItem
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.onShareClick.invoke(item)
    }
}
