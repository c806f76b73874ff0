/*
 * Closed set of comment-loading requests: do nothing, load comments, expand or load replies by
 * comment id, a pending scroll position, or a missing comment or reply.
 */
package com.dx.show.app.core.util

sealed interface CommentLoadAction {
    data object None : CommentLoadAction
    data object LoadComments : CommentLoadAction
    data class ExpandReplies(val commentId: String) : CommentLoadAction
    data class LoadReplies(val commentId: String) : CommentLoadAction
    data class PendingScrollTarget(
        val commentPosition: Int,
        val replyPosition: Int? = null,
    ) : CommentLoadAction

    data class Missing(val isReply: Boolean) : CommentLoadAction
}
