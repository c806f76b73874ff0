/*
 * Holds the paging and loading state of one point-income log tab as an immutable value. The
 * defaults describe a tab not yet loaded, starting at page 1 with more data assumed.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.UserPointLogVO

data class PointIncomeLogTabState(
    val records: List<UserPointLogVO> = emptyList(),
    val pendingRecords: List<UserPointLogVO> = emptyList(),
    val hasLoaded: Boolean = false,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val nextPage: Int = 1,
    val hasNextPage: Boolean = true,
    val readThroughMonth: String? = null,
    val hasMore: Boolean = true,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
