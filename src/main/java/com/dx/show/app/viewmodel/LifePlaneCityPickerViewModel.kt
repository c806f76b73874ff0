/*
 * Drives the airport picker screen from a single query flow. selectRegion and updateKeyword
 * replace the query and push a loading state at once, and the collector started in init turns each
 * query into list state. A blank keyword follows the cached airport list together with the sync
 * flag, while a non-blank keyword runs a one-shot search after a short pause. A failure ends
 * loading, keeps the current region and keyword, and is also sent once as a toast event.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.repository.AirportRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.logging.CrashLogger

/**
 * 机场选择页的数据加载逻辑。
 *
 * 页面状态集中在一个 `UiState` 中，页面状态和一次性事件分开传递。
 * 分类切换和关键词搜索都会更新同一个 `LifePlaneCityPickerQuery`。
 */
class LifePlaneCityPickerViewModel : BaseViewModel() {
    /**
     * Each successful load builds a new state object rather than copying it, so any field not
     * passed falls back to the state class default.
     */
    private val uiState = MutableStateFlow(LifePlaneCityPickerUiState())
    val uiStateFlow: StateFlow<LifePlaneCityPickerUiState> = uiState.asStateFlow()

    /**
     * The four extra slots let emit return without suspending while collectors are up to four
     * messages behind.
     */
    private val events = MutableSharedFlow<CityPickerMessage>(extraBufferCapacity = 4)
    val eventFlow: SharedFlow<CityPickerMessage> = events.asSharedFlow()

    /**
     * Starts at region 0 with no keyword, so the collector launched from init loads region 0's
     * cached list right away.
     */
    private val query = MutableStateFlow(LifePlaneCityPickerQuery(regionType = 0, keyword = ""))

    init {
        observeQuery()
    }

    fun selectRegion(regionType: Int) {
        val currentState = uiState.value
        // Choosing the current region again is ignored only when no search is active; with a
        // keyword, the same region is reloaded, which clears the search.
        if (currentState.regionType == regionType && currentState.keyword.isBlank()) return
        query.value = LifePlaneCityPickerQuery(regionType = regionType, keyword = "")
        // Setting loading here, before the collector reacts, resets the lists and keyword so old
        // results do not stay on screen.
        uiState.value = LifePlaneCityPickerUiState(regionType = regionType, isLoading = true)
    }

    fun updateKeyword(keyword: String) {
        // After trimming, "  PEK " and "PEK" count as the same keyword, so adding spaces starts no
        // new search.
        val normalizedKeyword = keyword.trim()
        val currentState = uiState.value
        if (currentState.keyword == normalizedKeyword) return
        query.value = LifePlaneCityPickerQuery(
            regionType = currentState.regionType,
            keyword = normalizedKeyword,
        )
        uiState.value = LifePlaneCityPickerUiState(
            regionType = currentState.regionType,
            keyword = normalizedKeyword,
            isLoading = true,
        )
    }

    private fun observeQuery() {
        viewModelScope.launch {
            query
                .collectLatest { cityQuery ->
                    runCatching {
                        if (cityQuery.keyword.isBlank()) {
                            observeCities(cityQuery)
                        } else {
                            searchCities(cityQuery)
                        }
                    }.onFailure { throwable ->
                        if (throwable is CancellationException) throw throwable
                        CrashLogger.error(throwable)
                        val message = throwable.message ?: "获取机场列表失败"
                        // copy keeps the region, keyword and any lists already shown, so only the
                        // flags and the message change.
                        uiState.value = uiState.value.copy(
                            isLoading = false,
                            hasLoaded = true,
                            errorMessage = message,
                        )
                        events.emit(CityPickerMessage.Toast(message))
                    }
                }
        }
    }

    /**
     * Updates state each time the combined flows emit, until the next query cancels this
     * collection.
     */
    private suspend fun observeCities(query: LifePlaneCityPickerQuery) {
        combine(
            AirportRepository.searchAirportsFlow(
                regionType = query.regionType,
                keyword = "",
            ),
            AirportRepository.airportSyncing,
        ) { airports, isSyncing ->
            CachedAirportResult(
                query = query,
                airports = airports,
                syncing = isSyncing,
            )
        }
            .collect { cachedResult ->
                uiState.value = LifePlaneCityPickerUiState(
                    regionType = cachedResult.query.regionType,
                    keyword = cachedResult.query.keyword,
                    airports = cachedResult.airports,
                    searchAirports = emptyList(),
                    isLoading = cachedResult.syncing &&
                        cachedResult.airports.isEmpty(),
                    hasLoaded = !cachedResult.syncing ||
                        cachedResult.airports.isNotEmpty(),
                )
            }
    }

    private suspend fun searchCities(query: LifePlaneCityPickerQuery) {
        // Acts as a debounce: typing again within 300 ms changes the query, and collectLatest
        // cancels this call during the delay, before any search runs.
        delay(300L)
        val searchAirports = AirportRepository.searchAirports(
            regionType = query.regionType,
            keyword = query.keyword,
        )
        uiState.value = LifePlaneCityPickerUiState(
            regionType = query.regionType,
            keyword = query.keyword,
            airports = emptyList(),
            searchAirports = searchAirports,
            isLoading = false,
            hasLoaded = true,
        )
    }

    companion object
}
