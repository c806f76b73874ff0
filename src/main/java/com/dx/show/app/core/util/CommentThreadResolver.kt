/*
 * Finds a linked comment or reply one step per call: it scrolls to it when it is already in the
 * list, or else asks for the reply page or comment page that may hold it. The caller passes in the
 * list state after each load and carries out the returned action. seenKeys stops any request from
 * going out twice, and anchorHandled ends all later work once a scroll or Missing result is
 * returned.
 */
package com.dx.show.app.core.util

import app.model.SocialDetailCommentItem

internal class CommentThreadResolver(commentId: Long?, replyToCommentId: Long?) {
  /**
   * A zero, negative or null id becomes null, so with no target every call returns None.
   */
  private val commentId: String? = commentId?.takeIf { it > 0L }?.toString()
  private val replyToId: String? = replyToCommentId?.takeIf { it > 0L }?.toString()
  private val seenKeys = mutableSetOf<String>()
  private var anchorHandled = false

  fun resolveState(
    comments: List<SocialDetailCommentItem>,
    loaded: Boolean,
    loading: Boolean,
    hasMore: Boolean,
    cursorTime: String?,
    cursorId: Long?,
    errorMessage: String?
  ): CommentLoadAction {
    val target = commentId
    if (anchorHandled || target == null || !loaded || loading || !errorMessage.isNullOrBlank()) return CommentLoadAction.None
    comments.indexOfFirst { it.id == target }
      .takeIf { it >= 0 }
      ?.let {
        anchorHandled = true
        return CommentLoadAction.PendingScrollTarget(it)
      }
    // Candidates are parents that already hold the target reply and, when a replyToId is set, the
    // comment with that id and any comment with replies. Matches on replyToId or the target sort
    // first, since true sorts before false.
    val parentCandidates = comments.mapIndexedNotNull { index, item ->
      item.takeIf {
        it.replies.any { reply -> reply.id == target } || replyToId != null && (it.id == replyToId || it.replyCount > 0)
      }?.let { index to it }
    }.sortedByDescending { (_, item) ->
      item.id == replyToId || item.replies.any { it.id == replyToId || it.id == target }
    }
    for ((index, parent) in parentCandidates) {
      if (parent.isReplyLoading) return CommentLoadAction.None
      val replyIndex = parent.replies.indexOfFirst { it.id == target }
      if (replyIndex >= 0) {
        if (parent.isRepliesExpanded) {
          anchorHandled = true
          return CommentLoadAction.PendingScrollTarget(index, replyIndex)
        }
        val action = claimAction("expand:${parent.id}", CommentLoadAction.LoadReplies(parent.id))
        return action
      }
      // A repeated key gives None, so the loop waits for that load instead of trying the next
      // parent.
      if (!parent.hasLoadedReplyPage) return claimAction("replies:${parent.id}", CommentLoadAction.LoadReplies(parent.id))
      if (parent.hasMoreReplies) {
        return claimAction("replies:${parent.id}:${parent.replyNextCursorTime}:${parent.replyNextCursorId}", CommentLoadAction.ExpandReplies(parent.id))
      }
    }
    // The key holds the page cursor, so cursor t1:42 loads once and the next page, with a new
    // cursor, may load again.
    if (hasMore) return claimAction("comments:$cursorTime:$cursorId", CommentLoadAction.LoadComments)
    anchorHandled = true
    return CommentLoadAction.Missing(replyToId != null)
  }

  // Returns the action only the first time its key is seen.
  private fun claimAction(key: String, action: CommentLoadAction): CommentLoadAction =
    if (seenKeys.add(key)) action else CommentLoadAction.None
}
