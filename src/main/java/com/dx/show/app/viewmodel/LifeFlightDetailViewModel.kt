/*
 * Loads one flight's cabin details, tracks which cabin is selected, and checks a chosen cabin
 * before an order is placed. Callers observe a StateFlow for screen state and a SharedFlow for
 * one-off events such as toasts, price changes or going back to the flight list. search fetches
 * the cabin group and replaces the state, retry repeats it, and validateCabin needs a flight
 * already loaded by search. Two job references let a new search cancel any search or validation
 * still running.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.error.ApiErrorCode
import app.logging.CrashLogger
import app.logging.getErrorCode
import app.logging.getErrorMessage
import com.dx.show.app.data.model.entities.FlightCabinVO
import com.dx.show.app.data.model.entities.FlightDetailRequest
import com.dx.show.app.data.model.entities.toValidateRequest
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 航班详情、舱位选择和下单前校验 ViewModel。
 */
class LifeFlightDetailViewModel : BaseViewModel() {
    private val mutableState = MutableStateFlow(LifeFlightDetailUiState())
    val state: StateFlow<LifeFlightDetailUiState> = mutableState.asStateFlow()

    /**
     * Events are not replayed, so a collector only gets events emitted after it subscribes; the 4
     * extra slots let tryEmit succeed without suspending until the buffer fills.
     */
    private val mutableEvents = MutableSharedFlow<FlightUiEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<FlightUiEvent> = mutableEvents.asSharedFlow()

    private var searchJob: Job? = null
    private var validateJob: Job? = null

    fun search(query: LifeFlightDetailQuery) {
        // query 为空时不能访问详情接口，保持空详情页状态即可。
        if (query.selectionNo.isBlank() && query.flightInfoId.isBlank()) {
            // Both jobs are cancelled so a result that arrives late cannot overwrite this empty
            // state.
            searchJob?.cancel()
            validateJob?.cancel()
            mutableState.value = LifeFlightDetailUiState(
                query = query,
                selectedCabin = query.selectedCabin,
                hasLoaded = true,
                errorMessage = ""
            )
            return
        }
        searchJob?.cancel()
        validateJob?.cancel()
        // copy keeps any other fields while flight is cleared and loading starts.
        mutableState.value = mutableState.value.copy(
            query = query,
            flight = null,
            selectedCabin = query.selectedCabin,
            isLoading = true,
            isValidating = false,
            hasLoaded = false,
            errorMessage = null
        )
        searchJob = viewModelScope.launch {
            try {
                val response = FlightRepository.getCabinGroup(query.toDetailRequest())
                // 取 flights 首项作为详情，并用其 selectionNo 更新查询条件；无航班时置空。
                val flight = response.flights.orEmpty().firstOrNull()
                // A fresh state object resets every unlisted field to its constructor default. If
                // no flight comes back, selectionNo becomes "", so a later retry with a blank
                // flightInfoId takes the empty-query branch.
                mutableState.value = LifeFlightDetailUiState(
                    query = query.copy(selectionNo = flight?.selectionNo ?: ""),
                    flight = flight,
                    selectedCabin = query.selectedCabin,
                    isLoading = false,
                    isValidating = false,
                    hasLoaded = true,
                    errorMessage = null
                )
            } catch (error: Throwable) {
                // 协程取消不能按业务失败处理，继续向上抛出，避免影响生命周期取消语义。
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                val message = error.message.orEmpty()
                // The failed query is kept unchanged so retry can send it again; a blank message
                // is still stored but no toast is emitted.
                mutableState.value = LifeFlightDetailUiState(
                    query = query,
                    selectedCabin = query.selectedCabin,
                    isLoading = false,
                    isValidating = false,
                    hasLoaded = true,
                    errorMessage = message
                )
                if (message.isNotBlank()) {
                    mutableEvents.emit(FlightUiEvent.Toast(message))
                }
            }
        }
    }

    fun retry() {
        // This resends the query stored in state, which after a success carries the returned
        // flight's selectionNo.
        state.value.query?.let(::search)
    }

    /**
     * 切换舱位只更新 selectedCabin，校验进行中时忽略。
     */
    fun selectCabin(cabin: String) {
        // Changing the cabin while a check is running could make the screen show a cabin other
        // than the one being checked.
        if (mutableState.value.isValidating) return
        mutableState.value = mutableState.value.copy(selectedCabin = cabin)
    }

    /**
     * 先调用 validateFlight 校验舱位，结果通过事件通知页面。
     */
    fun validateCabin(cabin: FlightCabinVO) {
        val currentState = mutableState.value
        // This guard, together with setting isValidating before launch, stops a second tap from
        // starting a second check.
        if (currentState.isValidating) return
        val flight = currentState.flight
        val query = currentState.query
        if (flight == null || query == null) {
            mutableEvents.tryEmit(FlightUiEvent.MissingFlightInfo)
            return
        }
        // 无法构造校验请求时按价格变化处理。
        val request = flight.toValidateRequest(cabin)
        if (request == null) {
            mutableEvents.tryEmit(FlightUiEvent.PriceChanged())
            return
        }
        // The flag is set synchronously, so a repeated call is rejected before the coroutine even
        // starts.
        mutableState.value = currentState.copy(isValidating = true)
        validateJob = viewModelScope.launch {
            try {
                val confirm = FlightRepository.validateFlight(request)
                // The state is read again rather than reusing currentState, so changes made during
                // the request are kept.
                mutableState.value = mutableState.value.copy(isValidating = false)
                // 缺少 confirmId 时按价格变化处理。
                if (confirm.confirmId.isNullOrBlank()) {
                    mutableEvents.emit(FlightUiEvent.PriceChanged())
                } else {
                    mutableEvents.emit(FlightUiEvent.FlightValidated(cabin = cabin, confirm = confirm))
                }
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                mutableState.value = mutableState.value.copy(isValidating = false)
                // A blank message becomes null, so the event carries no text.
                val message = error.getErrorMessage().takeIf { it.isNotBlank() }
                // FLIGHT_VALIDATE_FAILED 时返回航班列表。
                if (error.getErrorCode() == ApiErrorCode.FLIGHT_VALIDATE_FAILED.code.toString()) {
                    mutableEvents.emit(FlightUiEvent.ReturnToFlightList(message))
                } else {
                    mutableEvents.emit(FlightUiEvent.PriceChanged(message))
                }
            }
        }
    }

    private fun LifeFlightDetailQuery.toDetailRequest(): FlightDetailRequest {
        // tripType 为空时兜底为单程 "OW"。
        return FlightDetailRequest(
            selectionNo = selectionNo,
            tripType = tripType.ifBlank { "OW" },
            flightInfoId = flightInfoId,
            flightParam = flightParam,
            adultNum = adultNum.coerceAtLeast(1),
            childNum = childNum.coerceAtLeast(0)
        )
    }
}
