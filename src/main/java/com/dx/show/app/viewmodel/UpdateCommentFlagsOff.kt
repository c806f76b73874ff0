/*
 * Collapses a comment and clears its reply-loading flag; it is used when loading its replies
 * fails.
 */
package com.dx.show.app.viewmodel

import app.model.SocialDetailCommentItem

internal object UpdateCommentFlagsOff : (SocialDetailCommentItem) -> SocialDetailCommentItem {
    override fun invoke(comment: SocialDetailCommentItem): SocialDetailCommentItem {
        return comment.copy(isReplyLoading = false, isRepliesExpanded = false)
    }
}
