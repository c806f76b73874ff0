/*
 * Drives a wallet bill list with a tab, an optional month filter and cursor-based paging,
 * publishing it as a single StateFlow plus one-off error messages. Every filter change cancels the
 * running load, resets the list and starts a fresh load. Each load fetches a page, groups its
 * records by month, then fetches summaries for months not yet cached in summaryByMonth.
 * publishRecords shows records only through months whose summary is known. An unfinished page
 * stays in pendingPage, so the next loadMore retries the summaries instead of fetching again.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.entities.WalletLogPage
import com.dx.show.app.data.model.entities.WalletMonthSummary
import com.dx.show.app.data.repository.WalletRepositoryImpl
import com.dx.show.core.base.vm.BaseViewModel
import app.error.AppException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.logging.CrashLogger
import app.logging.getErrorMessage

/**
 * Both loaders default to lambdas that build a new WalletRepositoryImpl on each call; passing
 * other lambdas replaces the data source.
 */
class WalletBillViewModel(
    private val loadPage: suspend (Int?, String?, String?) -> WalletLogPage = { tabCode, month, cursorId ->
        WalletRepositoryImpl().getWalletLogs(tabCode, month, cursorId)
    },
    private val loadSummaries: suspend (List<String>) -> List<WalletMonthSummary> = { months ->
        WalletRepositoryImpl().getMonthSummaries(months)
    },
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(WalletBillUiState())
    val state: StateFlow<WalletBillUiState> = _uiState.asStateFlow()
    // No replay is set, so messages emitted while nobody collects are lost; the buffer of 4 lets
    // emit return without waiting for a slow collector.
    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val events = _toastEvents.asSharedFlow()
    fun selectTab(tab: WalletBillTab) {
        if (_uiState.value.selectedTab == tab) return
        // Cancelling and dropping pendingPage keeps a page from the old tab from being merged into
        // the new one.
        loadJob?.cancel()
        pendingPage = null
        _uiState.value =
            _uiState.value.copy(
                selectedTab = tab,
                records = emptyList(),
                monthSummaries = emptyMap(),
                hasLoaded = false,
                hasMore = false,
                nextCursorId = null,
            )
        loadBill(isLoadMore = false)
    }

    fun selectMonth(year: Int, month: Int) {
        applyMonthFilter(year, month)
    }

    fun clearMonthFilter() {
        applyMonthFilter(null, null)
    }

    private fun applyMonthFilter(year: Int?, month: Int?) {
        val s = _uiState.value
        if (s.selectedYear == year && s.selectedMonth == month) return
        loadJob?.cancel()
        pendingPage = null
        _uiState.value =
            s.copy(
                selectedYear = year,
                selectedMonth = month,
                records = emptyList(),
                monthSummaries = emptyMap(),
                hasLoaded = false,
                hasMore = false,
                nextCursorId = null,
            )
        loadBill(isLoadMore = false)
    }

    fun loadMore() {
        val s = _uiState.value
        // Skips when a load is running or the last completed page reported no further cursor.
        if (loadJob?.isActive == true || !s.hasMore) return
        loadBill(isLoadMore = true)
    }

    fun refresh(forceRefresh: Boolean = false) {
        if (!forceRefresh) {
            // Without forceRefresh this only triggers the first load; later calls do nothing once
            // data has loaded.
            if (_uiState.value.hasLoaded || loadJob?.isActive == true) return
        }
        loadJob?.cancel()
        loadBill(isLoadMore = false)
    }

    private fun loadBill(isLoadMore: Boolean) {
        // The launched block reads tab and month from this snapshot, not from later state.
        val s = _uiState.value
        val cursor = if (isLoadMore) s.nextCursorId else null
        _uiState.value =
            s.copy(
                isRefreshing = !isLoadMore,
                isLoadingMore = isLoadMore,
                errorMessage = null,
            )
        loadJob =
            viewModelScope.launch {
                try {
                    val month = if (s.selectedYear != null && s.selectedMonth != null) {
                        // Locale.ROOT keeps the zero-padded four-digit year and two-digit month in
                        // ASCII digits whatever the device locale.
                        String.format(Locale.ROOT, "%04d-%02d", s.selectedYear, s.selectedMonth)
                    } else null
                    // A pending page is reused only for loadMore; a fresh load always fetches
                    // again.
                    var workingPage = pendingPage.takeIf { isLoadMore }
                    if (workingPage == null) {
                        val p = loadPage(s.selectedTab.code, month, cursor)
                        // Stops a cancelled load before it can clear the cache or replace
                        // pendingPage.
                        coroutineContext.ensureActive()
                        // The cache is cleared only after the new first page arrives, so a failed
                        // fetch leaves earlier summaries in place.
                        if (!isLoadMore) summaryByMonth.clear()
                        workingPage = PendingBillPage(p, p.records.groupByMonth(), cursor, !isLoadMore)
                        pendingPage = workingPage
                    }
                    val months = workingPage.ranges.map { it.month }
                    val missing = months.filterNot(summaryByMonth::containsKey)
                    if (missing.isNotEmpty()) {
                        val summaries = loadSummaries(missing)
                        coroutineContext.ensureActive()
                        // Only summaries for requested months with both amounts present are
                        // cached; the others count as missing.
                        summaries.forEach { item ->
                            if (item.month in missing && item.incomeAmount != null && item.expenseAmount != null) summaryByMonth[item.month] = item
                        }
                        missing.forEach {
                            if (!summaryByMonth.containsKey(it)) {
                                // Throwing sends control to the catch block, which still publishes
                                // the months that did resolve.
                                throw AppException("wallet_month_summary_missing", "网络异常，请稍后重试")
                            }
                        }
                    }
                    publishRecords()
                    _uiState.value =
                        _uiState.value.copy(
                            isRefreshing = false,
                            isLoadingMore = false,
                            hasLoaded = true,
                        )
                } catch (e: CancellationException) {
                    // Rethrowing cancellation lets a superseded load end without an error message
                    // or toast.
                    throw e
                } catch (e: Exception) {
                    // A load cancelled while failing leaves state untouched.
                    coroutineContext.ensureActive()
                    CrashLogger.e("Wallet", "stage=bill_load_failed", e)
                    publishRecords()
                    _uiState.value =
                        _uiState.value.copy(
                            isRefreshing = false,
                            isLoadingMore = false,
                            hasLoaded = true,
                            errorMessage = e.getErrorMessage(),
                        )
                    _toastEvents.emit(e.getErrorMessage())
                }
            }
    }

    private var loadJob: Job? = null
    private var pendingPage: PendingBillPage? = null
    private val summaryByMonth = mutableMapOf<String, WalletMonthSummary>()

    // Shows records only up to the first month whose summary has not been loaded yet.
    private fun publishRecords() {
        val page = pendingPage ?: return
        val s = _uiState.value
        // Example: 10 records with month ranges starting at 0 and 6; if only the second month
        // lacks a summary, visibleEnd is 6 and records 6 to 9 wait.
        val nextUnknown = page.ranges.firstOrNull { it.month !in summaryByMonth }
        val visibleEnd = nextUnknown?.start ?: page.page.records.size
        val completedPage = visibleEnd == page.page.records.size
        // The second clause lets a refresh that returns no records still clear the old list.
        val changed = visibleEnd > page.publishedCount || (completedPage && page.replaceRecords)
        val records = if (changed) {
            ((if (page.replaceRecords) emptyList() else s.records) +
                page.page.records.subList(page.publishedCount, visibleEnd)).distinctBy { it.id }
        } else s.records
        val summaries = if (changed) summaryByMonth.toMap() else s.monthSummaries
        val hasMore = if (completedPage) {
            // A cursor equal to the one just requested ends paging, so a server repeating its
            // cursor cannot loop loadMore.
            page.page.hasNext && !page.page.nextCursorId.isNullOrBlank() && page.page.nextCursorId != page.requestCursor
        } else true
        // While part of the page is held back, the cursor stays at the request cursor and hasMore
        // stays true, so loadMore comes back to this page.
        val nextCursor = if (completedPage) page.page.nextCursorId else page.requestCursor
        val refreshed = if (changed && page.replaceRecords) System.currentTimeMillis() else s.lastRefreshTime
        _uiState.value = s.copy(
            records = records,
            monthSummaries = summaries,
            hasMore = hasMore,
            nextCursorId = nextCursor,
            lastRefreshTime = refreshed,
        )
        // Once any part of a refresh is shown, later parts append rather than replace the list.
        pendingPage = if (completedPage) null else page.copy(
            replaceRecords = page.replaceRecords && !changed,
            publishedCount = visibleEnd,
        )
    }

}
