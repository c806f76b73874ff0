/*
 * Immutable snapshot of wallet bill records for a selected tab and optional year and month, with
 * string-keyed month summaries, a paging cursor and status flags.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.WalletLogVO
import com.dx.show.app.data.model.entities.WalletMonthSummary

data class WalletBillUiState(
    val selectedTab: WalletBillTab = WalletBillTab.ALL,
    val selectedYear: Int? = null,
    val selectedMonth: Int? = null,
    val records: List<WalletLogVO> = emptyList(),
    val monthSummaries: Map<String, WalletMonthSummary> = emptyMap(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = false,
    val nextCursorId: String? = null,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
