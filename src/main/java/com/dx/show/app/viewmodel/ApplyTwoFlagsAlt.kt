/*
 * Reads the content id and passes it with favFlag and valueFlag to setFavoritedAsync, returning
 * the state that call builds.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentState

internal suspend fun ShortVideoFeedUiState.applyTwoFlagsAlt(
    stateData: ContentState,
    favFlag: Boolean,
    valueFlag: Boolean
): ShortVideoFeedUiState {
    val itemId = stateData.contentId
    return setFavoritedAsync(itemId, favFlag, valueFlag)
}
