/*
 * Helpers for cursor-paged history lists: the flag setters mark a UI state as refreshing or
 * loading more, the canLoadMore checks require a non-blank cursor time and a cursor id, and
 * dedupeAndMergeRecords folds a fetched page into the current records.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.HistoryRecordVO

/**
 * 加载更多时标记 isLoadingMore，否则标记 isRefreshing。
 */
internal fun MineHistoryShortDramaUiState.applyHistoryLoadFlags(isLoadMore: Boolean): MineHistoryShortDramaUiState = if (isLoadMore) {
    copy(isLoadingMore = true)
} else {
    copy(isRefreshing = true)
}

/**
 * 加载更多时标记 isLoadingMore，否则标记 isRefreshing。
 */
internal fun MineHistoryShortVideoUiState.applyCollectionLoadFlags(isLoadMore: Boolean): MineHistoryShortVideoUiState = if (isLoadMore) {
    copy(isLoadingMore = true)
} else {
    copy(isRefreshing = true)
}

/**
 * 加载更多时标记 isLoadingMore，否则标记 isRefreshing。
 */
internal fun MineHistorySocialUiState.applyCursorLoadFlags(isLoadMore: Boolean): MineHistorySocialUiState = if (isLoadMore) {
    copy(isLoadingMore = true)
} else {
    copy(isRefreshing = true)
}

/**
 * 仍有更多、未在加载且游标完整时可继续加载。
 */
fun HistoryPageState.canLoadMore(): Boolean = hasMore && !isLoading && !nextCursorTime.isNullOrBlank() && nextCursorId != null

/**
 * 分页结果有下一页且游标完整。
 */
fun CursorPageVO<HistoryRecordVO>.canLoadMoreCursor(): Boolean = hasNext && !nextCursorTime.isNullOrBlank() && nextCursorId != null

/**
 * 刷新时直接替换；否则按内容类型、ID 和访问时间去重合并记录。
 */
internal fun dedupeAndMergeRecords(
    currentRecords: List<HistoryRecordVO>,
    newRecords: List<HistoryRecordVO>,
    isRefresh: Boolean,
): List<HistoryRecordVO> {
    // Refresh replaces everything, so an empty page empties the list.
    if (isRefresh) return newRecords

    val seen = HashSet<String>()
    return buildList {
        (currentRecords + newRecords).forEach { item ->
            val key = "${item.contentType}:${item.contentId}:${item.visitTime}"
            // add returns false for a repeated key, so the first copy wins, existing records stay
            // ahead of new ones, and one item visited at two times is kept twice.
            if (seen.add(key)) {
                add(item)
            }
        }
    }
}
