/*
 * Helpers that turn cursor-paged responses into comment-screen state for two user lists, likes and
 * views. Raw ContentUserVO records become list items, with fallbacks for missing ids and names.
 * buildPageState then replaces or merges those items into the chosen list and stores that page's
 * next cursor. The find helpers read the cursor and more-pages flag for whichever list
 * CommentPageLoader selects. withPageMessage records a failed load.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO
import app.model.FeedLikeUserItem
import app.model.FeedViewUserItem
import app.resources.DrawableIds as Drawables
import com.dx.show.app.viewmodel.FeedCommentUiState as CommentViewState

/**
 * Falls back to the last record's id when the page has no cursor id; returns null only if both are
 * missing, as on an empty page.
 */
internal fun CursorPageVO<ContentCommentVO>.findNextCursorId(): Long? {
    return nextCursorId ?: records.lastOrNull()?.id
}

/**
 * Blank strings count as missing at both steps, so a blank cursor time falls through to the last
 * comment's time.
 */
internal fun CursorPageVO<ContentCommentVO>.findNextCursorTime(): String? {
    return nextCursorTime?.takeIf { it.isNotBlank() }
        ?: records.lastOrNull()?.commentTime?.takeIf { it.isNotBlank() }
}

/**
 * True only when the server reports more pages and both cursor parts resolve; an empty page
 * without cursors returns false even if hasNext is true.
 */
internal fun CursorPageVO<ContentCommentVO>.canLoadMorePages(): Boolean {
    return hasNext && !findNextCursorTime().isNullOrBlank() && findNextCursorId() != null
}

/**
 * These lookups pick the LIKE or VIEW field, so callers can page either list through one code
 * path.
 */
internal fun CommentViewState.findPageCursorId(page: CommentPageLoader): Long? {
    return when (page) {
        CommentPageLoader.LIKE -> likeNextCursorId
        CommentPageLoader.VIEW -> viewNextCursorId
    }
}

internal fun CommentViewState.findPageCursorTime(page: CommentPageLoader): String? {
    return when (page) {
        CommentPageLoader.LIKE -> likeNextCursorTime
        CommentPageLoader.VIEW -> viewNextCursorTime
    }
}

internal fun CommentViewState.findPageFlag(page: CommentPageLoader): Boolean {
    return when (page) {
        CommentPageLoader.LIKE -> hasMoreLikeUsers
        CommentPageLoader.VIEW -> hasMoreViewUsers
    }
}

/**
 * Builds a like-list row. The id prefers the trimmed user id, then show_ plus show id, then
 * unknown_ plus index, so userId null and showId 42 gives show_42. The display show id falls back
 * to user id, then index + 1. It is used as the nickname only when the nickname trims to null.
 */
internal fun ContentUserVO.toUserProfileItem(index: Int): FeedLikeUserItem {
    val normalizedUserId = userId?.toString().orEmpty()
    val normalizedShowId = ShowNameFormatter.trimToNull(showId?.toString())
    val showId = normalizedShowId
        ?: ShowNameFormatter.trimToNull(normalizedUserId)
        ?: (index + 1).toString()
    // An avatar that is blank or the text null in any case becomes empty; time is always empty.
    return FeedLikeUserItem(
        id = ShowNameFormatter.trimToNull(normalizedUserId)
            ?: normalizedShowId?.let { "show_$it" }
            ?: "unknown_$index",
        userId = normalizedUserId,
        avatarRes = Drawables.defaultAvatar,
        avatarUrl = avatar?.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }.orEmpty(),
        nickname = ShowNameFormatter.trimToNull(nickname) ?: ShowNameFormatter.formatShowIdText(showId),
        content = ShowNameFormatter.trimToNull(signature).orEmpty(),
        time = "",
        followed = following
    )
}

/**
 * Uses the same show id and nickname fallbacks as toUserProfileItem, but with a numeric id that
 * buildPageState merges by its string form.
 */
internal fun ContentUserVO.toUserListItem(index: Int): FeedViewUserItem {
    val normalizedUserId = userId?.toString().orEmpty()
    val normalizedShowId = ShowNameFormatter.trimToNull(showId?.toString())
    val showId = normalizedShowId
        ?: ShowNameFormatter.trimToNull(normalizedUserId)
        ?: (index + 1).toString()
    return FeedViewUserItem(
        // Users without user or show id get a negative id derived from their position.
        id = (userId ?: this.showId ?: -(index + 1L)),
        userId = normalizedUserId,
        avatarRes = Drawables.defaultAvatar,
        avatarUrl = avatar?.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }.orEmpty(),
        nickname = ShowNameFormatter.trimToNull(nickname) ?: ShowNameFormatter.formatShowIdText(showId),
        statusText = ShowNameFormatter.trimToNull(signature).orEmpty()
    )
}

/**
 * Clears the loading flags and marks the page as loaded, keeping its items and cursors unchanged.
 */
internal fun CommentViewState.withPageMessage(
    page: CommentPageLoader,
    message: String
): CommentViewState {
    return when (page) {
        CommentPageLoader.LIKE -> copy(
            isRefreshing = false,
            isLoadingMore = false,
            hasLoadedLikeUsers = true,
            errorMessage = message
        )

        CommentPageLoader.VIEW -> copy(
            isRefreshing = false,
            isLoadingMore = false,
            hasLoadedViewUsers = true,
            errorMessage = message
        )
    }
}

/**
 * On refresh this replaces the list; otherwise it merges by id. The next cursor is copied straight
 * from the page's own fields rather than from the record-based fallbacks above, and the error is
 * cleared.
 */
internal fun CommentViewState.buildPageState(
    page: CommentPageLoader,
    cursorPage: CursorPageVO<ContentUserVO>,
    isRefresh: Boolean
): CommentViewState {
    val refreshTime = System.currentTimeMillis()
    return when (page) {
        CommentPageLoader.LIKE -> {
            // The index is the position within this page, so index-based fallback ids start again
            // at 0 on every page.
            val newItems = cursorPage.records
                .mapIndexed { index, item -> item.toUserProfileItem(index) }
            copy(
                likeItems = if (isRefresh) newItems else likeItems.mergeById(newItems, FeedLikeUserItem::id),
                isRefreshing = false,
                isLoadingMore = false,
                hasLoadedLikeUsers = true,
                hasMoreLikeUsers = cursorPage.hasNextPage(),
                errorMessage = null,
                likeNextCursorTime = cursorPage.nextCursorTime,
                likeNextCursorId = cursorPage.nextCursorId,
                lastRefreshTime = if (isRefresh) refreshTime else lastRefreshTime
            )
        }

        CommentPageLoader.VIEW -> {
            val newItems = cursorPage.records
                .mapIndexed { index, item -> item.toUserListItem(index) }
            copy(
                viewItems = if (isRefresh) newItems else viewItems.mergeById(newItems) { it.id.toString() },
                isRefreshing = false,
                isLoadingMore = false,
                hasLoadedViewUsers = true,
                hasMoreViewUsers = cursorPage.hasNextPage(),
                errorMessage = null,
                viewNextCursorTime = cursorPage.nextCursorTime,
                viewNextCursorId = cursorPage.nextCursorId,
                lastRefreshTime = if (isRefresh) refreshTime else lastRefreshTime
            )
        }
    }
}
