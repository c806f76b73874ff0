/*
 * Drives a flight search screen: search checks the route codes, resets the flight list, starts a
 * calendar-price load, then fetches flights and fills in blank airport names from a lookup by
 * airport code. Every result is written into one StateFlow of LifeFlightListUiState, while one-off
 * toast messages go out through a SharedFlow of UiEffect. The flight job and the calendar job are
 * each cancelled before they are replaced. The calendar is keyed by route, so a repeated search on
 * the same route can reuse days that are already loaded. Only the airport-code work runs on
 * Dispatchers.Default.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.entities.FlightCalendarRequest
import com.dx.show.app.data.model.entities.FlightItemVO
import com.dx.show.app.data.model.entities.FlightListRequest
import com.dx.show.app.data.repository.AirportRepository
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * Holds the search state for one screen, with the last query kept inside uiState so that
 * retrySearch can replay it.
 */
class LifeFlightListViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(LifeFlightListUiState())
    val uiState: StateFlow<LifeFlightListUiState> = _uiState.asStateFlow()

    /**
     * The four extra buffer slots let several toasts queue for a slow collector before emit
     * suspends; with no collector, each toast is dropped.
     */
    private val _events = MutableSharedFlow<UiEffect>(extraBufferCapacity = 4)
    val events: SharedFlow<UiEffect> = _events.asSharedFlow()

    private var queryJob: Job? = null
    private var calendarJob: Job? = null
    /**
     * pendingCalendarKey is the route key of the calendar request in flight, and loadedCalendarKey
     * is the key of the last successful one; responses whose key no longer matches
     * pendingCalendarKey are ignored.
     */
    private var pendingCalendarKey: String? = null
    private var loadedCalendarKey: String? = null

    /**
     * Does nothing before the first search, because query is still null.
     */
    fun retrySearch() {
        _uiState.value.query?.let(::search)
    }

    fun search(query: LifeFlightSearchQuery) {
        // A blank code replaces the whole state rather than copying it, so flights and calendar
        // days are dropped; both jobs are cancelled and no toast is sent.
        if (query.departureCodeNormalized.isBlank() || query.arrivalCodeNormalized.isBlank()) {
            queryJob?.cancel()
            calendarJob?.cancel()
            pendingCalendarKey = null
            loadedCalendarKey = null
            _uiState.value = LifeFlightListUiState(
                query = query,
                hasLoaded = true,
                calendarDays = emptyList(),
                hasLoadedCalendar = false,
                errorMessage = "缺少城市或机场三字码"
            )
            return
        }

        queryJob?.cancel()
        val currentState = _uiState.value
        // Only the route key is compared, so a search that changes just the date or the cabin
        // keeps the calendar days, its loading flag and its error.
        val isSameQuery = currentState.query?.isSameQuery(query) == true
        val nextCalendarDays = if (isSameQuery) currentState.calendarDays else emptyList()
        val nextCalendarLoading = if (isSameQuery) currentState.isCalendarLoading else false
        val nextCalendarLoaded = isSameQuery && currentState.hasLoadedCalendar
        val nextCalendarError = if (isSameQuery) currentState.calendarErrorMessage else null
        _uiState.value = currentState.copy(
            query = query,
            flights = emptyList(),
            total = 0,
            status = null,
            isLoading = true,
            isResolvingAirportNames = false,
            hasLoaded = false,
            calendarDays = nextCalendarDays,
            isCalendarLoading = nextCalendarLoading,
            hasLoadedCalendar = nextCalendarLoaded,
            calendarErrorMessage = nextCalendarError,
            errorMessage = null
        )
        // Called after the state is updated, so loadCalendar sees the new query and the calendar
        // flags it may skip on.
        loadCalendar(query)
        queryJob = viewModelScope.launch {
            runCatching {
                val body = FlightRepository.searchFlights(query.toFlightListRequest())
                val flights = body.flights.orEmpty()
                // When any flight has a blank name or terminal, the list is marked as resolving,
                // and isLoading is turned off before the airport lookup runs.
                val shouldResolveAirportNames = flights.hasAirportCodes()
                if (shouldResolveAirportNames) {
                    _uiState.value = _uiState.value.copy(
                        query = query,
                        total = body.total ?: flights.size,
                        isLoading = false,
                        isResolvingAirportNames = true,
                        hasLoaded = false,
                        errorMessage = null
                    )
                }
                // A failed name lookup is logged and the flights are shown without names;
                // cancellation is rethrown so that a newer search can stop this job.
                val result = runCatching { flights.enrichWithAirportNames() }
                    .onFailure { error ->
                        if (error is CancellationException) throw error
                        CrashLogger.error(error)
                    }
                    .getOrDefault(flights)
                _uiState.value = _uiState.value.copy(
                    query = query,
                    flights = result,
                    total = body.total ?: result.size,
                    status = body.status,
                    isLoading = false,
                    isResolvingAirportNames = false,
                    hasLoaded = true,
                    errorMessage = null
                )
            }.onFailure { error ->
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                // Falls back to a fixed message when the exception has none, and the same text
                // goes to both errorMessage and the toast.
                val message = error.message ?: "查询航班失败"
                _uiState.value = _uiState.value.copy(
                    query = query,
                    isLoading = false,
                    isResolvingAirportNames = false,
                    hasLoaded = true,
                    errorMessage = message
                )
                _events.emit(UiEffect.Toast(message))
            }
        }
    }

    private fun loadCalendar(query: LifeFlightSearchQuery) {
        val calendarKey = query.buildCalendarKey()
        val currentState = _uiState.value
        // Skip when this calendar is already loaded without error or is still loading.
        if (loadedCalendarKey == calendarKey && currentState.hasLoadedCalendar && currentState.calendarErrorMessage == null) return
        // Also returns early while the same route is still loading, so repeated searches do not
        // restart that request.
        if (pendingCalendarKey == calendarKey && currentState.isCalendarLoading) return

        calendarJob?.cancel()
        pendingCalendarKey = calendarKey
        // Days are kept only when this key matches the last successful load; a different route
        // clears them while its calendar loads.
        _uiState.value = currentState.copy(
            query = query,
            calendarDays = if (loadedCalendarKey == calendarKey) currentState.calendarDays else emptyList(),
            isCalendarLoading = true,
            hasLoadedCalendar = loadedCalendarKey == calendarKey && currentState.hasLoadedCalendar,
            calendarErrorMessage = null
        )
        calendarJob = viewModelScope.launch {
            runCatching {
                FlightRepository.getCalendar(query.toCalendarRequest())
            }.onSuccess { result ->
                if (pendingCalendarKey != calendarKey) return@onSuccess
                loadedCalendarKey = calendarKey
                pendingCalendarKey = null
                _uiState.value = _uiState.value.copy(
                    calendarDays = result.datas.orEmpty(),
                    isCalendarLoading = false,
                    hasLoadedCalendar = true,
                    calendarErrorMessage = null
                )
            }.onFailure { error ->
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                // The error is logged before the staleness check, so failures of stale requests
                // are still recorded.
                if (pendingCalendarKey != calendarKey) return@onFailure
                pendingCalendarKey = null
                _uiState.value = _uiState.value.copy(
                    isCalendarLoading = false,
                    hasLoadedCalendar = false,
                    calendarErrorMessage = error.message ?: "查询日历价格失败"
                )
            }
        }
    }

    private fun LifeFlightSearchQuery.toFlightListRequest(): FlightListRequest {
        val departureCode = departureCodeNormalized
        val arrivalCode = arrivalCodeNormalized
        // The date is formatted in the device's default time zone, with Locale.US so that the
        // digits stay ASCII.
        val dateText = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(dateMillis))
        return FlightListRequest(
            depCode = departureCode,
            arrCode = arrivalCode,
            date = dateText,
            acCode = "",
            flyNo = "",
            cabin = getCabinClass().toString(),
        )
    }

    private fun LifeFlightSearchQuery.getCabinClass(): Int {
        // The cabin text is trimmed and lowercased, so " Business " maps to 3; blank or unknown
        // values fall back to 1, the same as "economy".
        return when (selectedCabin.trim().lowercase(Locale.US)) {
            "business" -> 3
            "economy" -> 1
            else -> 1
        }
    }

    private fun LifeFlightSearchQuery.toCalendarRequest(): FlightCalendarRequest {
        val departureIdentifier = departureCalendarCodeOrCode
        val arrivalIdentifier = arrivalCalendarCodeOrCode
        // Type "city" fills the city field and blanks the airport field, and any other type does
        // the reverse; for example, type "airport" with code "AAA" gives dcity "" and da "AAA".
        return FlightCalendarRequest(
            dcity = if (departureLocationType == "city") departureIdentifier else "",
            da = if (departureLocationType == "city") "" else departureIdentifier,
            acity = if (arrivalLocationType == "city") arrivalIdentifier else "",
            aa = if (arrivalLocationType == "city") "" else arrivalIdentifier
        )
    }

    private fun LifeFlightSearchQuery.buildCalendarKey(): String {
        // For example, city "AAA" to airport "BBB" gives "city:AAA_airport:BBB".
        return "$departureLocationType:${departureCalendarCodeOrCode}_" +
            "$arrivalLocationType:${arrivalCalendarCodeOrCode}"
    }

    private fun LifeFlightSearchQuery.isSameQuery(other: LifeFlightSearchQuery): Boolean {
        return buildCalendarKey() == other.buildCalendarKey()
    }

    /**
     * Runs the same scan that enrichWithAirportNames repeats, so the codes are collected twice for
     * each search.
     */
    private suspend fun List<FlightItemVO>.hasAirportCodes(): Boolean {
        return resolveAirportCodes().isNotEmpty()
    }

    /**
     * Returns the receiver unchanged when there are no codes or no names. Otherwise it rewrites
     * only the sides that need a lookup: a found name replaces the old one, while a missing or
     * blank name keeps the old name, or "" if it was null.
     */
    private suspend fun List<FlightItemVO>.enrichWithAirportNames(): List<FlightItemVO> {
        val airportCodes = resolveAirportCodes()
        if (airportCodes.isEmpty()) return this
        val airportNames = AirportRepository.loadNamesByCodes(airportCodes)
        if (airportNames.isEmpty()) return this
        return withContext(Dispatchers.Default) {
            map { flight ->
                flight.copy(
                    depName = if (flight.needsDepartureLookup()) {
                        airportNames[flight.depCode.normalizeCode()].orEmpty().ifBlank { flight.depName.orEmpty() }
                    } else {
                        flight.depName
                    },
                    arrName = if (flight.needsArrivalLookup()) {
                        airportNames[flight.arrCode.normalizeCode()].orEmpty().ifBlank { flight.arrName.orEmpty() }
                    } else {
                        flight.arrName
                    }
                )
            }
        }
    }

    /**
     * Takes codes only from the sides that need a lookup, then normalizes them, drops blanks and
     * removes duplicates; for example, " abc" and "ABC" become the single entry "ABC".
     */
    private suspend fun List<FlightItemVO>.resolveAirportCodes(): List<String> {
        return withContext(Dispatchers.Default) {
            flatMap { flight ->
                listOf(
                    flight.depCode.takeIf { flight.needsDepartureLookup() },
                    flight.arrCode.takeIf { flight.needsArrivalLookup() }
                )
            }
                .mapNotNull { code -> code?.normalizeCode().orEmpty().takeIf { it.isNotBlank() } }
                .distinct()
        }
    }

    private fun FlightItemVO.needsDepartureLookup(): Boolean {
        // A blank terminal alone triggers a lookup, so an existing name can still be replaced by
        // the looked-up one.
        return depName.isNullOrBlank() || depTerminal.isNullOrBlank()
    }

    private fun FlightItemVO.needsArrivalLookup(): Boolean {
        return arrName.isNullOrBlank() || arrTerminal.isNullOrBlank()
    }

    /**
     * A null code becomes "", which resolveAirportCodes then drops as blank.
     */
    private fun String?.normalizeCode(): String = this.orEmpty().trim().uppercase(Locale.US)
}
