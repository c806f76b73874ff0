/*
 * Reads the id from a ContentState and forwards it with both flags to setLikedAsync, returning the
 * updated state.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentState

internal suspend fun ShortVideoFeedUiState.applyTwoFlags(
    state: ContentState,
    isLike: Boolean,
    value: Boolean
): ShortVideoFeedUiState {
    val contentId = state.contentId
    return setLikedAsync(contentId, isLike, value)
}
