/*
 * Drives a paged list of flight orders, and the pay and cancel actions started from that list.
 * loadPage fetches one page from FlightRepository and looks up airport region types through
 * AirportRepository. It turns each record into a display item and keeps the full, unfiltered list
 * in orders. It then publishes the region-filtered slice through uiState. One-off messages and
 * payment hand-offs go out through events. loadJob and actionJob keep at most one load and one
 * pay-or-cancel action tracked at a time; starting a new load cancels the previous one.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.flight.format.extractTimeOfDay
import app.flight.format.formatDecimal
import app.flight.format.parseDateToMillis
import app.logging.CrashLogger
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightConfirmResultVO
import com.dx.show.app.data.model.entities.FlightIssueConfirmRequest
import com.dx.show.app.data.model.entities.FlightOrderCancelRequest
import com.dx.show.app.data.model.entities.FlightOrderListVO
import com.dx.show.app.data.model.entities.FlightOrderPageRequest
import com.dx.show.app.data.model.entities.FlightOrderSegmentVO
import com.dx.show.app.data.model.entities.PageFlightOrderListVO
import com.dx.show.app.data.repository.AirportRepository
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds no constructor state; everything it needs comes from the two repository objects and from
 * calls made by the screen.
 */
class LifeFlightOrderListViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(LifeFlightOrderListUiState())
    val uiState: StateFlow<LifeFlightOrderListUiState> = _uiState.asStateFlow()

    /**
     * Has no replay, so events emitted while nothing collects are lost. The non-suspending tryEmit
     * calls below give up once four events are buffered for a slow collector.
     */
    private val _events = MutableSharedFlow<UiEvent3>(extraBufferCapacity = 4)
    val events: SharedFlow<UiEvent3> = _events.asSharedFlow()

    /**
     * Tracks the current page fetch, so refresh and loadMoreIfNeeded can skip while it is running
     * and loadPage can cancel it.
     */
    private var loadJob: Job? = null
    /**
     * Shared by payOrder and cancelOrder, so only one order action runs at a time.
     */
    private var actionJob: Job? = null
    /**
     * Keeps every loaded item across pages before region filtering. uiState.orders is always
     * rebuilt from this list with filterByRegion.
     */
    private var orders: List<LifeFlightOrderListItem> = emptyList()

    /**
     * Matches the key form used for region lookups, so " abc" and "ABC" find the same entry.
     */
    private fun normalizeCode(value: String?): String = value.orEmpty().trim().uppercase(Locale.US)

    private fun trimmed(value: String?): String = value?.trim().orEmpty()

    private fun filterByRegion(list: List<LifeFlightOrderListItem>, region: Region): List<LifeFlightOrderListItem> {
        return list.filter { it.region == region }
    }

    /**
     * Gives month-day text such as "03-07", or "--" when the value cannot be parsed.
     */
    private fun formatDate(value: String?): String {
        return value.parseDateToMillis()?.let { shortDateFormat.format(it) } ?: "--"
    }

    private fun formatDateWithTime(value: String?): String {
        return "${formatDate(value)}  ${value.extractTimeOfDay()}"
    }

    /**
     * Uses the first signal the server provides, in this order: page count, then total count, then
     * how full the page is.
     */
    private fun hasMorePages(vo: PageFlightOrderListVO, requestedPage: Int, requestedSize: Int): Boolean {
        vo.pages?.toInt()
            ?.takeIf { it > 0 }
            ?.let { return requestedPage < it }

        // With no page count, the total decides. For example, total 45 with page size 20 means
        // page 2 has more (40 < 45) and page 3 does not (60 < 45 is false).
        val total = vo.total ?: 0L
        if (total > 0L) {
            val pageSize = vo.size?.toInt()?.takeIf { it > 0 } ?: requestedSize
            return requestedPage * pageSize < total
        }
        // With no counts at all, a full page of 20 records is taken to mean more may follow.
        return vo.records.orEmpty().size >= requestedSize
    }

    /**
     * The call is ignored while a load runs. After the first successful or failed load, it only
     * reloads when forced.
     */
    fun refresh(forceRefresh: Boolean = false) {
        if (loadJob?.isActive == true) return
        val state = _uiState.value
        if (state.hasLoaded && !forceRefresh) return
        loadPage(page = 1, replace = true)
    }

    fun loadMoreIfNeeded() {
        if (loadJob?.isActive == true) return
        val state = _uiState.value
        // The guard uses the state flags as well as the job, so no next-page request goes out
        // during a refresh or after the last page.
        if (state.isRefreshing || state.isLoadingMore || !state.hasMore) return
        loadPage(page = state.nextPage, replace = false)
    }

    /**
     * When replace is true, page 1 overwrites the list and sets lastRefreshTime. When it is false,
     * the page is appended to the list.
     */
    fun loadPage(page: Int, replace: Boolean) {
        // Cancelling first lets a tab switch or an action's reload replace a fetch that is still
        // in flight.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The status tab is read before the request, so a page is always fetched for the tab
            // that was selected when the load started.
            val initialState = _uiState.value
            try {
                _uiState.update {
                    it.copy(
                        isRefreshing = replace,
                        isLoadingMore = !replace,
                        errorMessage = null
                    )
                }

                // The page size of 20 here must match the value passed to hasMorePages below.
                val result = FlightRepository.getOrderPage(
                    FlightOrderPageRequest(
                        current = page,
                        size = 20,
                        orderStatus = initialState.selectedStatusTab.statusCode,
                        descs = "create_time"
                    )
                )
                val requestedPage = page
                val pageVo = result
                val pageOrders = toListItems(result.records.orEmpty())
                // distinctBy keeps the first occurrence, so an order already listed wins over a
                // copy that shifted onto a later page.
                orders = if (replace) pageOrders else (orders + pageOrders).distinctBy { it.id }
                val state = _uiState.value
                val hasMore = hasMorePages(pageVo, requestedPage, 20)
                // State is re-read after the suspension, so a region chosen during the fetch is
                // still applied to the filter.
                _uiState.value = state.copy(
                    orders = filterByRegion(orders, state.selectedRegion),
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = hasMore,
                    currentPage = requestedPage,
                    total = pageVo.total ?: orders.size.toLong(),
                    errorMessage = null,
                    lastRefreshTime = if (replace) System.currentTimeMillis() else state.lastRefreshTime
                )
            } catch (e: Throwable) {
                // Cancellation is rethrown, so a superseded load neither logs nor shows a toast.
                if (e is CancellationException) throw e
                CrashLogger.w(e)
                val message = e.message ?: "\u67e5\u8be2\u673a\u7968\u8ba2\u5355\u5217\u8868\u5931\u8d25"
                // Already loaded items stay visible. The error text goes into the state only when
                // the list is empty; otherwise the toast below is the only signal.
                _uiState.update { state ->
                    state.copy(
                        orders = filterByRegion(orders, state.selectedRegion),
                        isRefreshing = false,
                        isLoadingMore = false,
                        hasLoaded = true,
                        errorMessage = if (orders.isEmpty()) message else null
                    )
                }
                _events.emit(UiEvent3.Toast(message))
            }
        }
    }

    /**
     * The first segment's codes take priority over the order-level codes. The order counts as
     * OVERSEAS when either end maps to type 1, and a code with no lookup entry counts toward
     * MAINLAND.
     */
    private fun resolveRegion(vo: FlightOrderListVO, airportRegionTypes: Map<String, Int>): Region {
        val segment = vo.segments?.firstOrNull()
        val depType = airportRegionTypes[normalizeCode(segment?.depCode)]
            ?: airportRegionTypes[normalizeCode(vo.depCode)]
        val arrType = airportRegionTypes[normalizeCode(segment?.arrCode)]
            ?: airportRegionTypes[normalizeCode(vo.arrCode)]
        val isOverseas = depType == 1 || arrType == 1
        return if (isOverseas) Region.OVERSEAS else Region.MAINLAND
    }

    /**
     * Gathers order-level and all segment codes for one batch lookup. Blank codes are dropped, but
     * duplicates are kept.
     */
    private fun collectAirportCodes(vo: FlightOrderListVO): List<String> {
        return buildList {
            trimmed(vo.depCode).takeIf { it.isNotBlank() }?.let(::add)
            trimmed(vo.arrCode).takeIf { it.isNotBlank() }?.let(::add)
            vo.segments.orEmpty().forEach { segment ->
                trimmed(segment.depCode).takeIf { it.isNotBlank() }?.let(::add)
                trimmed(segment.arrCode).takeIf { it.isNotBlank() }?.let(::add)
            }
        }
    }

    /**
     * Re-selecting the current tab does nothing. Any other tab clears the list and paging state
     * and then reloads page 1.
     */
    fun selectStatusTab(statusTab: TabType) {
        val state = _uiState.value
        if (state.selectedStatusTab == statusTab) {
            return
        }

        _uiState.value = state.copy(
            selectedStatusTab = statusTab,
            orders = emptyList(),
            isRefreshing = false,
            isLoadingMore = false,
            hasLoaded = false,
            hasMore = true,
            currentPage = 0,
            total = 0L,
            errorMessage = null
        )

        // Clears the backing list as well, so an append cannot mix orders from the old tab into
        // the new one.
        orders = emptyList()
        loadPage(page = 1, replace = true)
    }

    private fun departureText(segment: FlightOrderSegmentVO?, withTerminal: Boolean = false): String {
        return placeText(
            name = segment?.depName,
            code = segment?.depCode,
            terminal = segment?.depTerminal,
            withTerminal = withTerminal
        )
    }

    private fun arrivalText(segment: FlightOrderSegmentVO?, withTerminal: Boolean = false): String {
        return placeText(
            name = segment?.arrName,
            code = segment?.arrCode,
            terminal = segment?.arrTerminal,
            withTerminal = withTerminal
        )
    }

    /**
     * Prefers the carrier name over the carrier code and joins it to the flight number with no
     * space. For example, a blank name, code "AB" and number "123" give "AB123".
     */
    private fun flightNo(segment: FlightOrderSegmentVO?): String {
        val carrier = trimmed(segment?.acName).ifBlank { trimmed(segment?.acCode) }
        val flightNo = trimmed(segment?.flyNo)
        return listOf(carrier, flightNo).filter { it.isNotBlank() }.joinToString(separator = "")
    }

    /**
     * Returns an empty string when both name and code are blank, which lets callers fall back with
     * ifBlank.
     */
    private fun placeText(
        name: String?,
        code: String?,
        terminal: String?,
        withTerminal: Boolean
    ): String {
        val place = trimmed(name).ifBlank { trimmed(code) }
        if (place.isBlank()) return ""
        val terminalText = trimmed(terminal)
        // The terminal is appended with no separator, so "X Airport" with "T2" becomes "X
        // AirportT2".
        return if (withTerminal && terminalText.isNotBlank()) "$place$terminalText" else place
    }

    /**
     * Prefers first-segment values for places and codes, but order-level values for the departure
     * and arrival times.
     */
    private fun toListItem(
        vo: FlightOrderListVO,
        airportRegionTypes: Map<String, Int>
    ): LifeFlightOrderListItem {
        val status = OrderStatus.fromCode(vo.orderStatus)
        val segment = vo.segments?.firstOrNull()
        val orderNo = trimmed(vo.orderNo)
        val recordId = trimmed(vo.id)
        val huoliOrderId = trimmed(vo.huoliOrderId)
        // First non-blank of order number, huoli order id and record id
        val resolvedOrderId = when {
            orderNo.isNotBlank() -> orderNo
            huoliOrderId.isNotBlank() -> huoliOrderId
            else -> recordId
        }
        val departureCode = trimmed(segment?.depCode).ifBlank { trimmed(vo.depCode) }
        val arrivalCode = trimmed(segment?.arrCode).ifBlank { trimmed(vo.arrCode) }
        // City text falls back to the bare code, then to "--", so it is never blank.
        val departureCity = departureText(segment, withTerminal = false).ifBlank { departureCode.ifBlank { "--" } }
        val arrivalCity = arrivalText(segment, withTerminal = false).ifBlank { arrivalCode.ifBlank { "--" } }
        // Airport text falls back to the city text, so it can never be blank.
        val departureAirport = departureText(segment, withTerminal = true).ifBlank { departureCity }
        val arrivalAirport = arrivalText(segment, withTerminal = true).ifBlank { arrivalCity }
        val departDateTimeText = trimmed(vo.depDatetime).ifBlank { trimmed(segment?.depDatetime) }
        val arrivalDateTimeText = trimmed(vo.arrDatetime).ifBlank { trimmed(segment?.arrDatetime) }
        // Takes the first non-null of the three prices. The value is clamped to zero below, so a
        // negative price shows as ¥0.
        val price = vo.totalPayPrice ?: vo.payPrice ?: vo.totalPrice ?: 0.0
            // When every identifier is blank, the id is built from the departure code, arrival
            // code and departure time joined by underscores. That keeps distinctBy and removeOrder
            // working on a stable key.
            return LifeFlightOrderListItem(
            id = resolvedOrderId.ifBlank {
                "${departureCode}_${arrivalCode}_$departDateTimeText"
            },
            orderNo = orderNo.ifBlank { resolvedOrderId },
            orderId = resolvedOrderId,
            region = resolveRegion(vo, airportRegionTypes),
            status = status,
            departureCity = departureCity,
            arrivalCity = arrivalCity,
            departureAirportText = departureAirport,
            arrivalAirportText = arrivalAirport,
            departureDateText = formatDate(departDateTimeText),
            departureTimeText = departDateTimeText.extractTimeOfDay(),
            arrivalTimeText = formatDateWithTime(arrivalDateTimeText),
            departureDateTime = departDateTimeText,
            arrivalDateTime = arrivalDateTimeText,
            flightInfoText = flightNo(segment).ifBlank { trimmed(vo.flyNo) }.ifBlank { "\u822a\u73ed\u4fe1\u606f" },
            priceText = "\u00a5${price.coerceAtLeast(0.0).formatDecimal()}",
            payPrice = price.coerceAtLeast(0.0),
            actions = status.actions
        )
    }

    /**
     * Runs one airport lookup for the whole page, not one lookup per record.
     */
    private suspend fun toListItems(records: List<FlightOrderListVO>): List<LifeFlightOrderListItem> {
        val airportRegionTypes = AirportRepository.loadIdsByCodes(
            records.flatMap(::collectAirportCodes)
        )
        return records.map { toListItem(it, airportRegionTypes) }
    }

    private suspend fun applyConfirmResult(
        item: LifeFlightOrderListItem,
        confirmResult: FlightConfirmResultVO
    ) {
        // Picks the payment order id from the confirm result first, then from the item's order
        // number, then from its id.
        val orderId = trimmed(confirmResult.huoliOrderId)
            .ifBlank { item.orderNo }
            .ifBlank { item.orderId }
        if (orderId.isBlank()) {
            _events.emit(UiEvent3.Toast("\u7f3a\u5c11\u652f\u4ed8\u8ba2\u5355\u4fe1\u606f"))
            return
        }

        // The server amount, when present, takes priority over the list price, and both are
        // clamped at zero.
        _events.emit(
            UiEvent3.PaymentReady(
                amount = (confirmResult.totalPayPrice ?: item.payPrice).coerceAtLeast(0.0),
                orderNo = orderId
            )
        )
    }

    /**
     * Rejects the call when another action is running, the order is not WAIT_PAY, or there is no
     * order number. Each rejection sends a toast without starting a job.
     */
    fun payOrder(item: LifeFlightOrderListItem) {
        if (actionJob?.isActive == true) {
            _events.tryEmit(UiEvent3.Toast("\u8ba2\u5355\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019", ToastType.Notice))
            return
        }
        if (item.status != OrderStatus.WAIT_PAY) {
            _events.tryEmit(UiEvent3.Toast("\u5f53\u524d\u8ba2\u5355\u6682\u4e0d\u53ef\u652f\u4ed8"))
            return
        }
        val orderNo = item.displayOrderNo
        if (orderNo.isBlank()) {
            _events.tryEmit(UiEvent3.Toast("\u7f3a\u5c11\u8ba2\u5355\u4fe1\u606f"))
            return
        }

        // Polls at most 50 times with 3 seconds between attempts, which is up to 147 seconds of
        // waiting plus request time.
        actionJob = viewModelScope.launch {
            try {
                // Poll the issue confirmation; the last attempt is flagged with 1
                repeat(50) { attempt ->
                    val isLastAttempt = attempt == 49
                    val confirmResult = FlightRepository.confirmIssue(
                        FlightIssueConfirmRequest(
                            orderNo,
                            if (isLastAttempt) 1 else 0
                        )
                    )

                    // A canPay of 1 hands off to payment, and -1 ends the poll and reloads the
                    // list. Any other value keeps polling.
                    when (confirmResult.canPay) {
                        1 -> {
                            applyConfirmResult(item, confirmResult)
                            return@launch
                        }
                        -1 -> {
                            _events.emit(UiEvent3.Toast("\u8ba2\u5355\u51fa\u73b0\u4e86\u9519\u8bef"))
                            loadPage(page = 1, replace = true)
                            return@launch
                        }
                        else -> {
                            if (!isLastAttempt) {
                                delay(3_000L)
                            }
                        }
                    }
                }

                // Reached only when all 50 attempts return neither 1 nor -1.
                _events.emit(UiEvent3.Toast("\u8ba2\u5355\u51fa\u73b0\u4e86\u9519\u8bef"))
                loadPage(page = 1, replace = true)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                CrashLogger.w(e)
                _events.emit(UiEvent3.Toast(e.message ?: "\u51fa\u7968\u524d\u786e\u8ba4\u5931\u8d25"))
            }
        }
    }

    /**
     * Uses the same busy check and order-number check as payOrder, but does not check the order
     * status.
     */
    fun cancelOrder(item: LifeFlightOrderListItem, cancelReason: String = "\u7528\u6237\u53d6\u6d88\u8ba2\u5355") {
        if (actionJob?.isActive == true) {
            _events.tryEmit(UiEvent3.Toast("\u8ba2\u5355\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019", ToastType.Notice))
            return
        }
        val orderNo = item.displayOrderNo
        if (orderNo.isBlank()) {
            _events.tryEmit(UiEvent3.Toast("\u7f3a\u5c11\u8ba2\u5355\u4fe1\u606f"))
            return
        }

        actionJob = viewModelScope.launch {
            try {
                FlightRepository.cancelFlightOrder(
                    FlightOrderCancelRequest(
                        orderNo,
                        cancelReason
                    )
                )
                _events.emit(UiEvent3.Toast("\u8ba2\u5355\u5df2\u53d6\u6d88", ToastType.Notice))
                // Reloading page 1 after a successful cancel lets the list show the server's
                // updated status.
                loadPage(page = 1, replace = true)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                CrashLogger.w(e)
                _events.emit(UiEvent3.Toast(e.message ?: "\u53d6\u6d88\u8ba2\u5355\u5931\u8d25"))
            }
        }
    }

    /**
     * Works only on local data, with no server call. Returns early when the id is not present, so
     * total is not decremented for an unknown item.
     */
    fun removeOrder(item: LifeFlightOrderListItem) {
        val before = orders.size
        orders = orders.filterNot { it.id == item.id }
        if (orders.size == before) return
        // total is lowered by one and clamped at zero, so it never goes negative if the server
        // gave no total.
        _uiState.update { state ->
            state.copy(
                orders = filterByRegion(orders, state.selectedRegion),
                total = (state.total - 1L).coerceAtLeast(0L),
                errorMessage = null
            )
        }
    }

    /**
     * Cancels both jobs before the base class runs its own cleanup.
     */
    override fun onCleared() {
        loadJob?.cancel()
        actionJob?.cancel()
        super.onCleared()
    }

    companion object {
        /**
         * Shared by every instance through the companion object and used by formatDate.
         */
        private val shortDateFormat = SimpleDateFormat("MM-dd", Locale.US)
    }
}
