/*
 * Wraps one call to the view model's page merge so a comment page can be applied to the current UI
 * state later.
 */
package com.dx.show.app.viewmodel

import app.model.FeedModels
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO

class BuildCommentStateAction(
    private val model: FeedCommentViewModel,
    private val item: FeedModels.SocialDetailCommentItem,
    private val append: Boolean,
    private val page: CursorPageVO<ContentCommentVO>
) {
    operator fun invoke(): FeedCommentUiState {
        // Reads the state when invoked, not when constructed, so the merge sees the latest value.
        return model.mergePage(model.uiState.value, item, append, page)
    }
}
