/*
 * Maps each FeedState item to a FeedVideoItem. Before every item it checks that the scope is still
 * active, so cancellation stops the mapping mid-list by throwing.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.FeedMapper
import com.dx.show.app.model.FeedVideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class MapFeedItemsCoroutine(private val state: FeedState) {
    suspend operator fun invoke(scope: CoroutineScope): List<FeedVideoItem> {
        return state.items.map { item ->
            scope.apply { ensureActive() }
            FeedMapper.toFeedVideoItemFromModel(item)
        }
    }
}
