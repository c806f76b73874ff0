package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.UserPointLogVO

/**
 * 积分收支记录页状态。
 */
data class PointIncomeRecordUiState(
    val selectedTab: PointIncomeTab = PointIncomeTab.ALL,
    val selectedYear: Int? = null,
    val selectedMonth: Int? = null,
    val records: List<UserPointLogVO> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null,
)
