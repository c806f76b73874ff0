/*
 * Extends a playback feed view model with two insertion-ordered ID sets, one for plain items and
 * one for special-content items. onPageLoaded and selectItem fill the sets, and a refresh clears
 * them. fetchPage merges these IDs with the IDs in the current UI state into capped exclusion
 * lists for the content repository. When a page comes back empty but still has a next cursor,
 * fetchPage asks for one more page from that cursor.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.repository.ContentRepository
import app.model.HomeFeedItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 首页沉浸式播放流 ViewModel的基类
 *
 * 核心功能：
 * - 记录已加载或已选中的内容 ID（普通内容与特殊内容分开），分页加载时作为排除列表
 * - 某页为空但仍有下一页时，自动再加载一次
 */
abstract class BaseHomeImmersiveFeedViewModel : BaseHomePlaybackFeedViewModel() {

    private val plainIds = LinkedHashSet<String>()
    private val flaggedIds = LinkedHashSet<String>()

    /**
     * Recorded IDs come first and UI-state IDs after. IDs that do not parse as Long are dropped,
     * and distinct keeps each ID's first position. takeLast then keeps the tail, so with 1200
     * unique IDs the oldest 200 recorded ones are cut.
     */
    private fun collectPlainIds(currentState: ShortVideoFeedUiState, excludedIds: List<String>): List<Long> {
        return (excludedIds + currentState.items.filterNot { it.isSpecialContent }.map { it.id })
            .mapNotNull { it.toLongOrNull() }
            .distinct()
            .takeLast(PLAIN_ID_CAPACITY)
    }

    /**
     * This is the same pipeline for special-content items, capped at 100 instead of 1000.
     */
    private fun collectFlaggedIds(currentState: ShortVideoFeedUiState, excludedIds: List<String>): List<Long> {
        return (excludedIds + currentState.items.filter { it.isSpecialContent }.map { it.id })
            .mapNotNull { it.toLongOrNull() }
            .distinct()
            .takeLast(FLAGGED_ID_CAPACITY)
    }

    override fun selectItem(itemId: String) {
        val id = itemId.trim()
        if (id.isBlank()) return
        val selected = uiState.value.items.firstOrNull { it.id == id }
        when {
            // An ID that is not among the current items cannot be classified, so it is counted as
            // plain.
            selected == null -> plainIds.add(id)
            selected.isSpecialContent -> flaggedIds.add(id)
            else -> plainIds.add(id)
        }
    }

    override fun onPageLoaded(items: List<HomeFeedItem>, isRefresh: Boolean) {
        // Clearing before recording means exclusions after a refresh start from the new first page
        // only.
        if (isRefresh) {
            plainIds.clear()
            flaggedIds.clear()
        }
        items.forEach { item ->
            if (item.id.isBlank()) return@forEach
            if (item.isSpecialContent) {
                flaggedIds.add(item.id)
            } else {
                plainIds.add(item.id)
            }
        }
    }

    override suspend fun fetchPage(
        currentState: ShortVideoFeedUiState,
        isRefresh: Boolean
    ): CursorPageVO<HomeFeedItem> {
        val (excludedIds, flaggedExcludedIds) = if (isRefresh) {
            // A refresh sends no exclusions, and it also sends no cursor below.
            emptyList<Long>() to emptyList()
        } else {
            // The sets are copied before the switch to Dispatchers.Default, so the background work
            // reads snapshots rather than sets that selectItem and onPageLoaded keep changing.
            val localPlainIds = plainIds.toList()
            val localFlaggedIds = flaggedIds.toList()
            withContext(Dispatchers.Default) {
                collectPlainIds(currentState, localPlainIds).let {
                    it to collectFlaggedIds(currentState, localFlaggedIds)
                }
            }
        }
        val page = ContentRepository.fetchVideoFeed(
            cursor = if (isRefresh) null else currentState.nextCursor,
            excludeIds = excludedIds,
            excludeLiveRoomIds = flaggedExcludedIds,
            refresh = isRefresh,
            size = 20
        )
        // One retry happens only when the page is empty, hasNext is true and the cursor is
        // non-blank; any other page is returned unchanged.
        if (page.records.isNotEmpty() || !page.hasNext || page.nextCursor.isNullOrBlank()) {
            return page
        }
        val fallbackPage = ContentRepository.fetchVideoFeed(
            cursor = page.nextCursor,
            excludeIds = excludedIds,
            excludeLiveRoomIds = flaggedExcludedIds,
            refresh = false,
            size = 20
        )
        return if (fallbackPage.records.isEmpty()) {
            // A second empty page is returned with hasNext set to false, which marks the feed as
            // exhausted instead of allowing further empty requests.
            fallbackPage.copy(hasNext = false)
        } else {
            fallbackPage
        }
    }

    private companion object {
        const val PLAIN_ID_CAPACITY = 1000
        const val FLAGGED_ID_CAPACITY = 100
    }
}
