/*
 * Turns FeedDetailViewModel.getItemById into a function value mapping an id string to an item or
 * null.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel

class DisplayItemRef(private val receiver: FeedDetailViewModel) : (String) -> FeedVideoItem? {
    override fun invoke(value: String): FeedVideoItem? = receiver.getItemById(value)
}
