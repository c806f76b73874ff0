/*
 * Pages through point income records for three tabs and an optional year-month filter, publishing
 * UI state on a StateFlow and toasts on a SharedFlow. Each tab caches its own
 * PointIncomeLogTabState in tabStates. The public calls funnel into loadTab, which starts one
 * coroutine tracked together by refreshJob and pendingTab. That coroutine runs loadTabPage, which
 * pulls server pages through loadPage, filters them per tab and holds back records past a page
 * boundary as pending for the next load. A result is discarded if the year-month changed
 * meanwhile, and only the selected tab's state reaches the UI through buildState.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.DateFormatter
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.PageUserPointLogVO
import com.dx.show.app.data.model.entities.UserPointLogVO
import com.dx.show.app.data.repository.TaskCenterRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.logging.CrashLogger

/**
 * loadPage takes tradeType, start time, end time, page and page size in that order; the default
 * forwards them to TaskCenterRepository, and another lambda can be passed in its place.
 */
class PointIncomeRecordViewModel(
    private val loadPage: suspend (Int?, String?, String?, Int, Int) -> PageUserPointLogVO = {
        tradeType, start, end, page, pageSize ->
        TaskCenterRepository.fetchPointLogPage(
            tradeType = tradeType,
            startTime = start,
            endTime = end,
            current = page,
            size = pageSize,
        )
    }
) : BaseViewModel() {
    sealed interface UiEvent {
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation,
        ) : UiEvent
    }

    private val mutableState = MutableStateFlow(PointIncomeRecordUiState())
    // Replay is zero, so a toast emitted while nobody collects is dropped; the extra buffer lets
    // up to four wait for a slow collector before emit suspends.
    private val mutableEvents = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)

    val state: StateFlow<PointIncomeRecordUiState> = mutableState.asStateFlow()
    val eventFlow: SharedFlow<UiEvent> = mutableEvents.asSharedFlow()

    // Per-tab cache that survives tab switches but is emptied whenever the year-month selection
    // changes.
    private val tabStates = mutableMapOf<PointIncomeTab, PointIncomeLogTabState>()
    // pendingTab names the tab whose load refreshJob is running; the two are always set and
    // cleared together.
    private var pendingTab: PointIncomeTab? = null
    private var refreshJob: Job? = null

    // A first load cancels whatever is running and reloads from scratch; otherwise the tab loads
    // only if it has never loaded and is not loading, and in every other case the cached state is
    // republished.
    fun refresh(isFirstLoad: Boolean = false) {
        val selectedTab = mutableState.value.selectedTab
        if (isFirstLoad) {
            cancelLoad()
            loadTab(selectedTab, resume = false)
            return
        }

        val currentTabState = findTabState(tabStates, selectedTab)
        if (!currentTabState.hasLoaded && !currentTabState.isLoading) {
            loadTab(selectedTab, resume = false)
        } else {
            mutableState.value = buildState(selectedTab, currentTabState)
        }
    }

    fun selectTab(tab: PointIncomeTab) {
        if (mutableState.value.selectedTab == tab) {
            return
        }
        // The previous tab's load is cancelled, and the new tab's cached state is shown at once
        // before any fetch.
        cancelLoad()

        val targetTabState = findTabState(tabStates, tab)
        mutableState.value = buildState(tab, targetTabState)

        if (!targetTabState.hasLoaded && !targetTabState.isLoading) {
            loadTab(tab, resume = false)
        }
    }

    fun selectYearMonth(year: Int, month: Int) {
        // Out-of-range input is clamped, e.g. year 0 and month 13 become year 1 and month 12.
        applyYearMonth(year.coerceAtLeast(1), month.coerceIn(1, 12))
    }

    fun clearYearMonth() {
        applyYearMonth(null, null)
    }

    // Continues paging the current tab (resume = true) instead of reloading, and only while more
    // records remain and nothing is loading.
    fun retryCurrentTab() {
        val tab = mutableState.value.selectedTab
        val tabState = findTabState(tabStates, tab)
        if (tabState.hasMore && !tabState.isLoading) {
            loadTab(tab, resume = true)
        }
    }

    // The coroutine rethrows cancellation without touching tabStates, so the loading flags must be
    // reset here; otherwise the tab would stay isLoading and loadTab would skip it for good.
    fun cancelLoad() {
        refreshJob?.cancel()
        pendingTab?.let { tab ->
            val tabState = findTabState(tabStates, tab)
            if (tabState.isLoading) {
                tabStates[tab] = tabState.copy(isLoading = false, isLoadingMore = false)
            }
        }
        refreshJob = null
        pendingTab = null
    }

    private fun loadTab(tab: PointIncomeTab, resume: Boolean) {
        val currentTabState = findTabState(tabStates, tab)
        // At most one load per tab at a time.
        if (currentTabState.isLoading) return

        // Selection snapshot taken before launching, used later to detect a year-month change
        // during the fetch.
        val selectionState = mutableState.value
        val updatedTabState = currentTabState.copy(
            isLoading = true,
            isLoadingMore = resume,
            errorMessage = null,
        )
        tabStates[tab] = updatedTabState
        if (mutableState.value.selectedTab == tab) {
            mutableState.value = buildState(tab, updatedTabState)
        }
        pendingTab = tab

        refreshJob = viewModelScope.launch {
            try {
                val fetchResult = loadTabPage(
                    tab = tab,
                    selectedYear = selectionState.selectedYear,
                    selectedMonth = selectionState.selectedMonth,
                    initialState = if (resume) updatedTabState else PointIncomeLogTabState(),
                )
                // A job cancelled during the fetch must not write its result.
                currentCoroutineContext().ensureActive()
                val latestSelectionState = mutableState.value
                // The fetch used the old month range, so its records would be wrong for the
                // current filter.
                if (!isSameSelection(latestSelectionState, selectionState)) return@launch

                val latestTabState = findTabState(tabStates, tab)
                // Resume appends to the records present now; a fresh load replaces them.
                val mergedRecords = mergeUniqueRecords(
                    currentRecords = if (resume) latestTabState.records else emptyList(),
                    newRecords = fetchResult.records,
                )
                val nextTabState = PointIncomeLogTabState(
                    records = mergedRecords,
                    pendingRecords = fetchResult.pendingRecords,
                    hasLoaded = true,
                    isLoading = false,
                    isLoadingMore = false,
                    nextPage = fetchResult.nextPage,
                    hasNextPage = fetchResult.hasNextPage,
                    readThroughMonth = fetchResult.readThroughMonth,
                    hasMore = fetchResult.pendingRecords.isNotEmpty() || fetchResult.hasNextPage,
                    lastRefreshTime = if (resume) latestTabState.lastRefreshTime else System.currentTimeMillis(),
                    errorMessage = null,
                )
                tabStates[tab] = nextTabState

                // A later load for another tab may already own these fields, so they are cleared
                // only if they still point at this tab.
                if (pendingTab == tab) {
                    pendingTab = null
                    refreshJob = null
                }

                if (mutableState.value.selectedTab == tab) {
                    mutableState.value = buildState(tab, nextTabState)
                }
            } catch (error: Exception) {
                // Cancellation is rethrown so it is never treated as a failure.
                if (error is CancellationException) throw error
                currentCoroutineContext().ensureActive()
                CrashLogger.error(error)
                val latestTabState = findTabState(tabStates, tab)
                val failedTabState = latestTabState.copy(
                    hasLoaded = true,
                    isLoading = false,
                    isLoadingMore = false,
                    hasMore = if (resume || latestTabState.records.isNotEmpty()) {
                        latestTabState.hasMore
                    } else {
                        false
                    },
                    errorMessage = error.message ?: "获取收益记录失败",
                )
                tabStates[tab] = failedTabState

                if (pendingTab == tab) {
                    pendingTab = null
                    refreshJob = null
                }
                if (mutableState.value.selectedTab == tab) {
                    mutableState.value = buildState(tab, failedTabState)
                }
                // The toast is emitted after the state update, with a fixed fallback when the
                // exception has no message.
                mutableEvents.emit(UiEvent.Toast(error.message ?: "获取收益记录失败"))
            }
        }
    }

    // Only SIGN narrows the request by tradeType; ALL and TASK fetch unfiltered, and TASK is split
    // out locally by matchesTab.
    private fun tradeTypeFor(tab: PointIncomeTab): Int? {
        return when (tab) {
            PointIncomeTab.ALL -> null
            PointIncomeTab.TASK -> null
            PointIncomeTab.SIGN -> 1001
        }
    }

    // The flow value is upper-cased under Locale.US, so a missing flow, an empty one or any casing
    // of INCOME counts as income.
    private fun isIncome(record: UserPointLogVO): Boolean {
        val flow = record.flow.orEmpty().uppercase(Locale.US)
        return flow == "" || flow == "INCOME"
    }

    // Records that are not income are excluded from every tab, and TASK takes every tradeType
    // except the one SIGN uses.
    private fun matchesTab(record: UserPointLogVO, tab: PointIncomeTab): Boolean {
        if (!isIncome(record)) return false
        return when (tab) {
            PointIncomeTab.ALL -> true
            PointIncomeTab.TASK -> record.tradeType != 1001
            PointIncomeTab.SIGN -> record.tradeType == 1001
        }
    }

    // Year and month come from the current value; isLoading splits into isRefreshing or
    // isLoadingMore depending on isLoadingMore.
    private fun buildState(
        selectedTab: PointIncomeTab,
        tabState: PointIncomeLogTabState,
    ): PointIncomeRecordUiState {
        return mutableState.value.copy(
            selectedTab = selectedTab,
            records = tabState.records,
            isRefreshing = tabState.isLoading && !tabState.isLoadingMore,
            isLoadingMore = tabState.isLoading && tabState.isLoadingMore,
            hasLoaded = tabState.hasLoaded,
            hasMore = tabState.hasMore,
            lastRefreshTime = tabState.lastRefreshTime,
            errorMessage = tabState.errorMessage,
        )
    }

    private fun applyYearMonth(year: Int?, month: Int?) {
        val currentState = mutableState.value
        // Reselecting the same year-month does nothing, so no reload happens.
        if (currentState.selectedYear == year && currentState.selectedMonth == month) return
        cancelLoad()
        // Cached pages belong to the old range, so every tab must reload.
        tabStates.clear()
        mutableState.value = currentState.copy(
            selectedYear = year,
            selectedMonth = month,
            records = emptyList(),
            isRefreshing = false,
            isLoadingMore = false,
            hasLoaded = false,
            hasMore = true,
            errorMessage = null,
        )
        loadTab(currentState.selectedTab, resume = false)
    }

    // Only year and month are compared, so a tab switch alone does not discard a result.
    private fun isSameSelection(a: PointIncomeRecordUiState, b: PointIncomeRecordUiState): Boolean {
        return a.selectedYear == b.selectedYear && a.selectedMonth == b.selectedMonth
    }

    // Fetches server pages until enough matching records exist or the server runs out. Records
    // beyond the boundary of a full page are returned as pendingRecords, so a resume can show them
    // before asking the server again.
    private suspend fun loadTabPage(
        tab: PointIncomeTab,
        selectedYear: Int?,
        selectedMonth: Int?,
        initialState: PointIncomeLogTabState,
    ): PointIncomeFetchResult {
        val (start, end) = monthRange(selectedYear, selectedMonth)
        val tradeType = tradeTypeFor(tab)
        val existingRecords = initialState.records
        // matchingRecords starts from the held-back records, and allMatchingKeys holds every key
        // seen so far so that stalled paging can be detected.
        val existingRecordKeys = existingRecords.mapTo(HashSet(), UserPointLogVO::recordKey)
        val matchingRecords = linkedMapOf<String, UserPointLogVO>()
        initialState.pendingRecords.forEach { matchingRecords[it.recordKey()] = it }
        val allMatchingKeys = (existingRecordKeys + matchingRecords.keys).toMutableSet()
        var apiPage = initialState.nextPage
        var hasNextPage = initialState.hasNextPage
        var readThroughMonth = initialState.readThroughMonth

        while (hasNextPage) {
            // Stop scanning once the pages read so far reach past the time of the last record of a full page.
            val requestedMonth = matchingRecords.values.elementAtOrNull(POINT_PAGE_SIZE - 1)?.recordMonth()
            // The loop stops once the last record read is older by recordMonth than the record at
            // the page boundary, since later pages cannot affect what is shown.
            if (requestedMonth != null && readThroughMonth != null && readThroughMonth < requestedMonth) break
            currentCoroutineContext().ensureActive()
            val requestPage = apiPage
            val response = loadPage(tradeType, start, end, requestPage, POINT_PAGE_SIZE)
            currentCoroutineContext().ensureActive()
            val reportedPage = response.current
            // If the server echoes a different page than requested, paging is treated as failed.
            if (reportedPage != null && reportedPage != requestPage.toLong()) {
                throw IllegalStateException("收益记录分页未前进，请重试")
            }
            val rawRecords = response.records.orEmpty()
            hasNextPage = hasMorePages(response, requestPage, POINT_PAGE_SIZE)
            // add runs before the || so every key is recorded even after a new one is found.
            val hasNewRawRecord = rawRecords.fold(false) { hasNewRecord, record ->
                allMatchingKeys.add(record.recordKey()) || hasNewRecord
            }
            // A page that brings no unseen key while claiming more pages would loop forever, so it
            // fails instead.
            if (hasNextPage && !hasNewRawRecord) {
                throw IllegalStateException("收益记录分页未前进，请重试")
            }
            rawRecords.forEach { record ->
                val key = record.recordKey()
                // Records already shown are skipped, and putIfAbsent keeps the first copy of a
                // duplicate.
                if (key !in existingRecordKeys && matchesTab(record, tab)) {
                    matchingRecords.putIfAbsent(key, record)
                }
            }
            // The scan position follows the last raw record, whether or not it matched the tab.
            rawRecords.lastOrNull()?.let { readThroughMonth = it.recordMonth() }
            apiPage++
        }

        val allPendingRecords = matchingRecords.values.toList()
        val nextMonth = allPendingRecords.elementAtOrNull(POINT_PAGE_SIZE - 1)?.recordMonth()
        // Visible records run up to the end of the month of the 20th pending record. For example,
        // if 25 are pending and the 21st and 22nd share the 20th's month, 22 are shown and 3 stay
        // pending.
        val visibleRecords = nextMonth?.let { month ->
            allPendingRecords.takeWhile { record -> record.recordMonth() >= month }
        } ?: allPendingRecords

        return PointIncomeFetchResult(
            records = visibleRecords,
            pendingRecords = allPendingRecords.drop(visibleRecords.size),
            nextPage = apiPage,
            hasNextPage = hasNextPage,
            readThroughMonth = readThroughMonth,
        )
    }

    private fun monthRange(year: Int?, month: Int?): Pair<String?, String?> {
        // Without both a year and a month, no time bounds are sent.
        if (year == null || month == null) return null to null
        val calendar = Calendar.getInstance().apply {
            // clear() also zeroes the milliseconds; Calendar.MONTH is zero-based, hence month - 1.
            clear()
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        val start = DateFormatter.formatDate(calendar.time, "yyyy-MM-dd HH:mm:ss")
        // getActualMaximum gives the true last day, so February ends on day 28 or 29 depending on
        // the year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        val end = DateFormatter.formatDate(calendar.time, "yyyy-MM-dd HH:mm:ss")
        return start to end
    }

    companion object {
        /**
         * Used both as the requested page size and as the cutoff for how many records are shown
         * per load.
         */
        private const val POINT_PAGE_SIZE = 20
    }
}
