/*
 * Gets the content id of a short-video state and passes it with the new counts to
 * updateCountsAsync.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentState
import app.model.ShortVideoCounts

internal suspend fun ShortVideoFeedUiState.fetchByKey(
    state: ContentState,
    updatedCounts: ShortVideoCounts
): ShortVideoFeedUiState {
    // Any other ContentState subtype makes this cast throw ClassCastException.
    val contentId = (state as ContentState.ShortVideoState).contentId
    return updateCountsAsync(contentId, updatedCounts)
}
