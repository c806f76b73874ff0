package com.dx.show.app.core.util

import app.model.SocialDetailCommentItem

/**
 * A comment (or a reply in its thread) that a comment panel was opened for, e.g. from a
 * notification. Each state of the panel tells what is still needed to show it: more comments,
 * its replies, or a scroll to it once it is listed; it is resolved once.
 */
class CommentTarget(
    private val commentId: String,
    private val replyToCommentId: String?,
) {
    private var resolved = false
    private var expandRequested = false

    fun resolveState(
        commentEntities: List<SocialDetailCommentItem>,
        isLoadingInitial: Boolean,
        isBusy: Boolean,
        hasMore: Boolean,
        nextCursorTime: String?,
        nextCursorId: Long?,
        error: String?,
    ): CommentLoadAction {
        if (resolved || isBusy || isLoadingInitial) return CommentLoadAction.None
        val commentPosition = commentEntities.indexOfFirst { it.id == commentId }
        if (commentPosition < 0) {
            val canPage = hasMore && error == null && (nextCursorTime != null || nextCursorId != null)
            if (canPage) return CommentLoadAction.LoadComments
            resolved = true
            return CommentLoadAction.Missing(isReply = replyToCommentId != null)
        }
        val comment = commentEntities[commentPosition]
        val replyId = replyToCommentId ?: run {
            resolved = true
            return CommentLoadAction.PendingScrollTarget(commentPosition)
        }
        val replyPosition = comment.replies.indexOfFirst { it.id == replyId }
        if (replyPosition >= 0) {
            resolved = true
            return CommentLoadAction.PendingScrollTarget(commentPosition, replyPosition)
        }
        if (!comment.isRepliesExpanded && !expandRequested) {
            expandRequested = true
            return CommentLoadAction.ExpandReplies(comment.id)
        }
        if (comment.hasMoreReplies && !comment.isReplyLoading) return CommentLoadAction.LoadReplies(comment.id)
        resolved = true
        return CommentLoadAction.Missing(isReply = true)
    }
}
