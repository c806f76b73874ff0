/*
 * Marks a comment as expanded with its replies loading, copying every other field unchanged.
 */
package com.dx.show.app.viewmodel

import app.model.SocialDetailCommentItem

internal object UpdateCommentFlagsOn : (SocialDetailCommentItem) -> SocialDetailCommentItem {
    override fun invoke(comment: SocialDetailCommentItem): SocialDetailCommentItem {
        return comment.copy(isRepliesExpanded = true, isReplyLoading = true)
    }
}
