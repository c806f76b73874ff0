/*
 * Calls handleMediaKey on the fragment's FeedDetailViewModel for the captured item, only when a
 * received media key equals the expected one.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel

class MediaKeyFilterLambda(private val expectedMediaKey: String, private val fragment: FeedDetailFragment, private val item: FeedVideoItem) : (String) -> Unit {
    fun onMediaKeyMatched(mediaKey: String) {
        // The match is exact string equality, so for an expected key "a" an incoming "a" triggers
        // the call and "b" does nothing.
        if (mediaKey == expectedMediaKey) {
            (fragment.getViewModel() as FeedDetailViewModel).handleMediaKey(item)
        }
    }

    override fun invoke(mediaKey: String) {
        onMediaKeyMatched(mediaKey)
    }
}
