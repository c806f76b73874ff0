/*
 * Pure state-transition helpers for the short video feed: each takes the current FeedState and
 * returns a new one built with copy(). Page loads go through mergePage, which uses hasNextPage to
 * set hasMore and clears the loading flags and error. Per-item updates find their targets with
 * matchesItem or with stricter id-and-type checks. Each Async variant runs the same work on
 * Dispatchers.Default, so the caller must keep the returned state.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.applyCounts
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.core.util.setCollected
import com.dx.show.app.core.util.setCommentCount
import com.dx.show.app.core.util.setLiked
import com.dx.show.app.data.model.entities.CursorPageVO
import app.model.HomeFeedItem
import app.model.ShortVideoCounts
import com.dx.show.app.viewmodel.ShortVideoFeedUiState as FeedState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A page counts as having more data only when hasNext is set and a usable cursor exists: either a
 * non-blank nextCursor, or a non-blank nextCursorTime together with a non-null nextCursorId. For
 * example, hasNext true with only nextCursorTime set still yields false.
 */
fun CursorPageVO<*>.hasNextPage(): Boolean {
    if (!hasNext) return false
    return !nextCursor.isNullOrBlank() || (!nextCursorTime.isNullOrBlank() && nextCursorId != null)
}

/**
 * A null expectedShortDrama matches by id alone, so a drama item and a non-drama item sharing an
 * id would both match.
 */
fun HomeFeedItem.matchesItem(itemId: String, expectedShortDrama: Boolean?): Boolean {
    return id == itemId && (expectedShortDrama == null || isDramaFeed == expectedShortDrama)
}

suspend fun FeedState.mergePage(
    page: CursorPageVO<HomeFeedItem>,
    isRefresh: Boolean,
): FeedState = withContext(Dispatchers.Default) {
    val source = page.records
    // A refresh replaces the list with the page, while a load-more combines the old and new
    // records keyed by id.
    val nextItems = if (isRefresh) source else this@mergePage.items.mergeById(source) { it.id }

    copy(
        items = nextItems,
        isRefreshing = false,
        isLoadingMore = false,
        hasMore = page.hasNextPage(),
        nextCursorTime = page.nextCursorTime,
        nextCursorId = page.nextCursorId,
        nextCursor = page.nextCursor,
        lastRefreshTime = if (isRefresh) System.currentTimeMillis() else this@mergePage.lastRefreshTime,
        hasLoaded = true,
        errorMessage = null,
    )
}

fun FeedState.removeItem(itemId: String, expectedShortDrama: Boolean?): FeedState {
    // Every matching item is removed, not just the first.
    return copy(items = items.filterNot { it.matchesItem(itemId, expectedShortDrama) })
}

suspend fun FeedState.removeItemAsync(
    itemId: String,
    expectedShortDrama: Boolean? = null,
): FeedState = withContext(Dispatchers.Default) {
    removeItem(itemId, expectedShortDrama)
}

// Only the like count and like flag are taken over from the given item.
suspend fun FeedState.replaceItemAsync(
    item: HomeFeedItem,
): FeedState = withContext(Dispatchers.Default) {
    copy(
        items = items.map {
            // A match needs the id, drama flag and special-content flag all equal, and a negative
            // likeCount such as -3 is stored as 0.
            if (it.id == item.id && it.isDramaFeed == item.isDramaFeed && it.isSpecialContent == item.isSpecialContent) {
                it.copy(
                    likeCount = item.likeCount.coerceAtLeast(0),
                    isLiked = item.isLiked,
                )
            } else {
                it
            }
        },
    )
}

fun FeedState.updateCommentCount(
    itemId: String,
    commentCount: Int,
    expectedShortDrama: Boolean?,
): FeedState {
    return copy(
        items = items.map {
            if (it.matchesItem(itemId, expectedShortDrama)) it.setCommentCount(commentCount) else it
        },
    )
}

suspend fun FeedState.updateCommentCountAsync(
    itemId: String,
    commentCount: Int,
    expectedShortDrama: Boolean?,
): FeedState = withContext(Dispatchers.Default) {
    updateCommentCount(itemId, commentCount, expectedShortDrama)
}

fun FeedState.updateCounts(
    itemId: String,
    counts: ShortVideoCounts,
): FeedState {
    return copy(
        items = items.map {
            // Unlike the other updaters, this has no expectedShortDrama filter: only items that
            // are neither drama feed nor special content receive the counts.
            if (it.id == itemId && !it.isDramaFeed && !it.isSpecialContent) it.applyCounts(counts) else it
        },
    )
}

suspend fun FeedState.updateCountsAsync(
    itemId: String,
    counts: ShortVideoCounts,
): FeedState = withContext(Dispatchers.Default) {
    updateCounts(itemId, counts)
}

fun FeedState.setFavorited(
    itemId: String,
    favorited: Boolean,
    expectedShortDrama: Boolean?,
): FeedState {
    return copy(
        items = items.map {
            if (it.matchesItem(itemId, expectedShortDrama)) it.setCollected(favorited) else it
        },
    )
}

suspend fun FeedState.setFavoritedAsync(
    itemId: String,
    favorited: Boolean,
    expectedShortDrama: Boolean? = null,
): FeedState = withContext(Dispatchers.Default) {
    setFavorited(itemId, favorited, expectedShortDrama)
}

fun FeedState.setLiked(
    itemId: String,
    liked: Boolean,
    expectedShortDrama: Boolean?,
): FeedState {
    return copy(
        items = items.map {
            if (it.matchesItem(itemId, expectedShortDrama)) it.setLiked(liked) else it
        },
    )
}

suspend fun FeedState.setLikedAsync(
    itemId: String,
    liked: Boolean,
    expectedShortDrama: Boolean? = null,
): FeedState = withContext(Dispatchers.Default) {
    setLiked(itemId, liked, expectedShortDrama)
}
