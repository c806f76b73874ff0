/*
 * Keeps a list of top-level comments and their nested replies consistent across reloads and
 * deletions, matching items by id at both levels. Reply counts use the larger of the reported
 * replyCount and the loaded replies, so a count never drops below what is shown.
 */
package com.dx.show.app.viewmodel

import app.model.SocialDetailCommentItem
import app.model.SocialDetailReplyItem
import kotlin.math.max

/**
 * Checks each comment before its replies, in list order, and returns the creatorId of the first
 * match, or null when no id matches.
 */
internal fun List<SocialDetailCommentItem>.findCommentText(commentId: String): String? {
    forEach { comment ->
        if (comment.id == commentId) return comment.creatorId
        comment.replies.firstOrNull { it.id == commentId }?.let { return it.creatorId }
    }
    return null
}

/** Carries the reply paging/expansion state of [previousComments] over to the freshly loaded comments. */
internal fun List<SocialDetailCommentItem>.mergePreviousComments(
    previousComments: List<SocialDetailCommentItem>,
): List<SocialDetailCommentItem> {
    if (previousComments.isEmpty()) return this
    val previousById = previousComments.associateBy { it.id }
    return map { incoming ->
        val previous = previousById[incoming.id] ?: return@map incoming
        // Only comments whose replies were expanded or paged, or that held more replies than the
        // reload brought, need merging; all others take the incoming value unchanged.
        if (
            previous.isRepliesExpanded ||
            previous.hasLoadedReplyPage ||
            previous.replies.size > incoming.replies.size
        ) {
            val mergedReplies = previous.replies.mergeReplies(incoming.replies)
            // The count takes the largest known value: incoming 3, previous 5 and merged 6 give 6.
            // Expansion is kept only while something remains to show, and cursors prefer the
            // previous page position.
            incoming.copy(
                replies = mergedReplies,
                replyCount = max(incoming.replyCount, max(previous.replyCount, mergedReplies.size)),
                isRepliesExpanded = previous.isRepliesExpanded &&
                    (incoming.replyCount > 0 || mergedReplies.isNotEmpty()),
                isReplyLoading = false,
                hasLoadedReplyPage = previous.hasLoadedReplyPage,
                hasMoreReplies = previous.hasMoreReplies,
                replyNextCursorTime = previous.replyNextCursorTime ?: incoming.replyNextCursorTime,
                replyNextCursorId = previous.replyNextCursorId ?: incoming.replyNextCursorId,
            )
        } else {
            incoming
        }
    }
}

/**
 * Keeps the existing order, swaps in fresh versions by id and appends unseen fresh replies at the
 * end: existing a, b with fresh b', c gives a, b', c.
 */
internal fun List<SocialDetailReplyItem>.mergeReplies(
    freshReplies: List<SocialDetailReplyItem>,
): List<SocialDetailReplyItem> {
    if (freshReplies.isEmpty()) return this
    if (isEmpty()) return freshReplies
    val freshById = freshReplies.associateBy { it.id }
    val merged = map { existing -> freshById[existing.id] ?: existing }.toMutableList()
    val existingIds = merged.mapTo(mutableSetOf()) { it.id }
    freshReplies.forEach { fresh ->
        if (existingIds.add(fresh.id)) {
            merged += fresh
        }
    }
    return merged
}

/**
 * Removes a top-level comment (counting it together with its replies) or a single reply;
 * removedCount is 0 when nothing matched.
 */
internal fun List<SocialDetailCommentItem>.removeComment(commentId: String): CommentRemovalResult {
    val parentComment = firstOrNull { it.id == commentId }
    if (parentComment != null) {
        // Counts the comment plus its replies: replyCount 4 with 2 loaded gives 5.
        val removedCount = max(parentComment.replyCount, parentComment.replies.size) + 1
        return CommentRemovalResult(
            comments = filterNot { it.id == commentId },
            removedCount = removedCount,
        )
    }

    var removedCount = 0
    val updatedComments = map { comment ->
        if (comment.replies.none { it.id == commentId }) {
            comment
        } else {
            val remainingReplies = comment.replies.filterNot { it.id == commentId }
            // One fewer than the larger count, floored at 0; expansion and paging cursors are
            // cleared once no replies remain.
            val updatedReplyCount = (max(comment.replyCount, comment.replies.size) - 1)
                .coerceAtLeast(0)
            removedCount = 1
            comment.copy(
                replies = remainingReplies,
                replyCount = updatedReplyCount,
                isRepliesExpanded = comment.isRepliesExpanded && updatedReplyCount > 0,
                isReplyLoading = false,
                hasMoreReplies = comment.hasMoreReplies && updatedReplyCount > remainingReplies.size,
                replyNextCursorTime = comment.replyNextCursorTime.takeIf { updatedReplyCount > 0 },
                replyNextCursorId = comment.replyNextCursorId.takeIf { updatedReplyCount > 0 },
            )
        }
    }
    return CommentRemovalResult(comments = updatedComments, removedCount = removedCount)
}
