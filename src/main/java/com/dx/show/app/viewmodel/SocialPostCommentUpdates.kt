/*
 * Returns updated copies of a SocialPostItem when its comments change and never mutates the input.
 * Fetched pages, newly added comments and deletions each update the same related fields together:
 * the preview list, the comment count, and the cursor used to fetch more previews.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.toCommentPreviewItem
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.MomentCommentItemVO
import com.dx.show.app.model.SocialCommentPreviewItem
import com.dx.show.app.model.SocialPostItem

object SocialPostCommentUpdates {
fun toPreviewItems(comments: List<MomentCommentItemVO>): List<SocialCommentPreviewItem> =
    comments.mapNotNull { it.toCommentPreviewItem() }

fun applyCommentPage(
    item: SocialPostItem,
    previews: List<SocialCommentPreviewItem>,
    page: CursorPageVO<MomentCommentItemVO>
): SocialPostItem {
    val mergedPreviews = item.commentPreviews.mergeById(previews, SocialCommentPreviewItem::id)
    // A cursor id of zero or less counts as absent. For example, hasNext true with nextCursorId 0
    // still leaves hasMoreCommentPreviews false.
    val nextCursorId = page.nextCursorId?.takeIf { it > 0L }
    // commentCount is raised to at least the merged preview size. For example, a count of 3 with 5
    // merged previews becomes 5.
    return item.copy(
        commentPreviews = mergedPreviews,
        hasMoreCommentPreviews = page.hasNext && nextCursorId != null,
        commentPreviewCursorTime = page.nextCursorTime?.ifBlank { null },
        commentPreviewCursorId = nextCursorId,
        commentCount = item.commentCount.coerceAtLeast(mergedPreviews.size)
    )
}

fun addCommentPreview(
    item: SocialPostItem,
    preview: SocialCommentPreviewItem?
): SocialPostItem {
    // A null preview still counts as a new comment, so only the count goes up.
    if (preview == null) {
        return item.copy(commentCount = item.commentCount + 1)
    }
    // This is checked before merging so that a preview whose id is already present does not raise
    // the count a second time.
    val alreadyExists = item.commentPreviews.any { it.id == preview.id }
    val mergedPreviews = item.commentPreviews.mergeById(listOf(preview), SocialCommentPreviewItem::id)
    return item.copy(
        commentPreviews = mergedPreviews,
        commentCount = if (alreadyExists) item.commentCount else item.commentCount + 1
    )
}

// Removes the comment; if it is a top-level comment, its loaded replies are removed with it.
fun removeComment(
    item: SocialPostItem,
    commentId: String
): SocialPostItem {
    val removedThreadRoot = item.commentPreviews.firstOrNull { preview ->
        preview.id == commentId && preview.parentId.isNullOrBlank()
    }
    val remainingPreviews = item.commentPreviews.filterNot { preview ->
        preview.id == commentId ||
            (removedThreadRoot != null && preview.parentId == commentId)
    }
    // The size difference covers the comment itself plus any replies removed with it. Zero means
    // the id was not among the loaded previews, so the item is returned unchanged.
    val removedCount = item.commentPreviews.size - remainingPreviews.size
    if (removedCount <= 0) return item

    val updatedPreviewCount = (item.commentCount - removedCount).coerceAtLeast(0)
    // The cursor id and cursor time are found separately by scanning from the end of the list. The
    // id is the last positive numeric id and the time is the last non-blank time, so the two can
    // come from different previews.
    val latestLoadedCommentId = remainingPreviews.asReversed()
        .firstNotNullOfOrNull { preview -> preview.id.toLongOrNull()?.takeIf { it > 0L } }
    val latestLoadedCommentTime = remainingPreviews.asReversed()
        .firstNotNullOfOrNull { preview -> preview.commentTime.ifBlank { null } }
    // More previews are reported only when the reduced count exceeds the number still loaded and a
    // usable cursor id remains.
    return item.copy(
        commentPreviews = remainingPreviews,
        commentCount = updatedPreviewCount,
        hasMoreCommentPreviews = updatedPreviewCount > remainingPreviews.size && latestLoadedCommentId != null,
        commentPreviewCursorTime = latestLoadedCommentTime,
        commentPreviewCursorId = latestLoadedCommentId
    )
}
}
