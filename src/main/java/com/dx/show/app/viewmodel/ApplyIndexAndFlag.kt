/*
 * Takes the content's id and passes it, with position and uuid, to updateCommentCountAsync,
 * returning that call's new state.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentState

internal suspend fun ShortVideoFeedUiState.applyIndexAndFlag(
    content: ContentState,
    position: Int,
    uuid: Boolean
): ShortVideoFeedUiState {
    val targetId = content.contentId
    return updateCommentCountAsync(targetId, position, uuid)
}
