/*
 * Reads the content id and passes it with flag to removeItemAsync, returning the feed state that
 * call produces.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentState

internal suspend fun ShortVideoFeedUiState.setFlagAction(
    stateContent: ContentState,
    flag: Boolean
): ShortVideoFeedUiState {
    val itemId = stateContent.contentId
    return removeItemAsync(itemId, flag)
}
