/*
 * Merges a fetched cursor page of comment users into this comment UI state by delegating to
 * CommentStateMapper.applyCursorPage.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO

internal fun FeedCommentUiState.buildUiState(
    action: CommentPageLoader,
    page: CursorPageVO<ContentUserVO>,
    refresh: Boolean
): FeedCommentUiState {
    return CommentStateMapper.applyCursorPage(this, action, page, refresh)
}
