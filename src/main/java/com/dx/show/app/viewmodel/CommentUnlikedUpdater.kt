package com.dx.show.app.viewmodel

import app.model.FeedModels

/**
 * Returns a copy of a comment with its replies collapsed and reply loading cleared.
 */
internal object CommentUnlikedUpdater : (FeedModels.SocialDetailCommentItem) -> FeedModels.SocialDetailCommentItem {
    override fun invoke(comment: FeedModels.SocialDetailCommentItem) = comment.copy(
        isRepliesExpanded = false,
        isReplyLoading = false
    )
}
