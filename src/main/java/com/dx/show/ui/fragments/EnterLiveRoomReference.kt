/*
 * Adapts the fragment's enterLiveRoom into a plain function that takes a FeedVideoItem.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.model.FeedVideoItem

class EnterLiveRoomReference(private val fragment: FeedDetailFragment) : (FeedVideoItem) -> Unit {
    override fun invoke(it: FeedVideoItem) {
        fragment.enterLiveRoom(it)
    }
}
