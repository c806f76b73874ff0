package com.dx.show.app.viewmodel

import app.model.FeedModels

/**
 * Returns a copy of a comment marked as showing its replies while a reply load is pending.
 */
internal object CommentLikedUpdater : (FeedModels.SocialDetailCommentItem) -> FeedModels.SocialDetailCommentItem {
    override fun invoke(comment: FeedModels.SocialDetailCommentItem) = comment.copy(
        isRepliesExpanded = true,
        isReplyLoading = true
    )
}
