/*
 * Paging helpers for point income logs: per-tab state lookup, a more-pages check from server
 * metadata, duplicate-free merging of pages, and each record's dedupe key and month.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.PageUserPointLogVO
import com.dx.show.app.data.model.entities.UserPointLogVO

fun findTabState(
    tabStates: Map<PointIncomeTab, PointIncomeLogTabState>,
    tab: PointIncomeTab
): PointIncomeLogTabState {
    // A missing tab gets a fresh default state, which is not stored back into the map.
    return tabStates[tab] ?: PointIncomeLogTabState()
}

fun hasMorePages(
    page: PageUserPointLogVO,
    requestedPage: Int,
    requestedSize: Int
): Boolean {
    val currentPage = page.current?.toInt() ?: requestedPage
    val totalPages = page.pages?.toInt()
    // Checks run in order: page count, then total, then record count; for example, current page 2
    // of 3 pages returns true.
    if (totalPages != null && totalPages > 0) {
        return currentPage < totalPages
    }

    val total = page.total
    val pageSize = page.size?.toInt()?.takeIf { it > 0 } ?: requestedSize
    if (total != null && pageSize > 0) {
        return currentPage.toLong() * pageSize < total
    }

    // As a last resort, a full page suggests that more may follow.
    return page.records.orEmpty().size >= requestedSize
}

fun mergeUniqueRecords(
    currentRecords: List<UserPointLogVO>,
    newRecords: List<UserPointLogVO>
): List<UserPointLogVO> {
    val recordKeys = HashSet<String>()
    return buildList {
        (currentRecords + newRecords).forEach { record ->
            if (recordKeys.add(record.recordKey())) {
                add(record)
            }
        }
    }
}

// Falls back to a composite key when the record has no id
fun UserPointLogVO.recordKey(): String {
    return id?.toString() ?: "$tradeType:$tradeAmount:$createTime:$remark"
}

// Returns the "yyyy-MM" prefix of createTime
fun UserPointLogVO.recordMonth(): String {
    // Throws IllegalStateException unless the first seven characters are a year, a dash and a
    // month in 1..12.
    return checkNotNull(createTime.orEmpty().take(7).takeIf {
        it.length == 7 &&
            it[4] == '-' &&
            it.take(4).toIntOrNull() != null &&
            it.takeLast(2).toIntOrNull() in 1..12
    }) {
        "收益记录缺少有效月份，请重试"
    }
}
