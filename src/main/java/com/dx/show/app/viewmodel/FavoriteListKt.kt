/*
 * Helpers for paging a list of favorite records. Cursor checks decide whether another page may be
 * requested, and the merge step joins pages while dropping repeated entries. Key and match helpers
 * identify which content a record or drama item refers to. The load-state helpers mark a UI state
 * as refreshing or loading more and clear its error message.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.FavoriteVO
import app.model.ShortDramaItem

internal fun CollectionPageState.isSubmittable(): Boolean {
    // A next request needs both cursor parts, a non-blank time and a non-null id, so hasMore alone
    // is not enough.
    return hasMore && !isLoading && !nextCursorTime.isNullOrBlank() && nextCursorId != null
}

internal fun mergeFavoriteRecords(
    currentRecords: List<FavoriteVO>,
    newRecords: List<FavoriteVO>,
    isRefresh: Boolean,
): List<FavoriteVO> {
    // A refresh replaces the list outright, and new records are not de-duplicated among
    // themselves.
    if (isRefresh) return newRecords

    val seen = mutableSetOf<String>()
    val merged = mutableListOf<FavoriteVO>()
    (currentRecords + newRecords).forEach { record ->
        val key = "${record.contentType}:${record.contentKey()}:${record.favoriteTime.orEmpty()}"
        // The first occurrence wins, so existing records keep their order and position ahead of
        // new ones.
        if (seen.add(key)) {
            merged += record
        }
    }
    return merged
}

internal fun FavoriteVO.contentKey(): String {
    // The first set id wins, in the order video, moment, episode, drama, then the record's own id.
    return video?.id?.toString()
        ?: moment?.id?.toString()
        ?: dramaEpisode?.id?.toString()
        ?: drama?.id?.toString()
        ?: id?.toString().orEmpty()
}

internal fun FavoriteVO.matchesContentId(contentId: String): Boolean {
    // Only episode and drama ids are compared, so video and moment favorites never match here.
    return dramaEpisode?.id?.toString() == contentId || drama?.id?.toString() == contentId
}

internal fun CursorPageVO<FavoriteVO>.hasNextPage(): Boolean {
    return hasNext && !nextCursorTime.isNullOrBlank() && nextCursorId != null
}

internal fun ShortDramaItem.matchesItemId(contentId: String): Boolean {
    // Ids of zero or below are ignored, so only id is compared for them.
    val episodeId = episodeVideoId.takeIf { it > 0 }?.toString()
    return episodeId == contentId || id == contentId
}

// Only the flag for the requested load kind is raised; the other flag is left as it was.
internal fun MineCollectionsShortDramaUiState.withFavoritesLoadState(isLoadMore: Boolean) =
    if (isLoadMore) {
        copy(
            isLoadingMore = true,
            errorMessage = null,
        )
    } else {
        copy(
            isRefreshing = true,
            errorMessage = null,
        )
    }

/**
 * Same flag rule as the short drama state above.
 */
internal fun MineCollectionsShortVideoUiState.withDramasLoadState(isLoadMore: Boolean) =
    if (isLoadMore) {
        copy(
            isLoadingMore = true,
            errorMessage = null,
        )
    } else {
        copy(
            isRefreshing = true,
            errorMessage = null,
        )
    }

/**
 * Same flag rule as the short drama state above.
 */
internal fun MineCollectionsSocialUiState.withMomentsLoadState(isLoadMore: Boolean) =
    if (isLoadMore) {
        copy(
            isLoadingMore = true,
            errorMessage = null,
        )
    } else {
        copy(
            isRefreshing = true,
            errorMessage = null,
        )
    }
