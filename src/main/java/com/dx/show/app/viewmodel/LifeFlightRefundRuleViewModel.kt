/*
 * Loads refund rules for one order and a set of tickets into a StateFlow the UI observes.
 * loadRefundRules cleans up its inputs and drops the call if a load is already running. A missing
 * order or empty ticket list becomes an error state without any request. Otherwise a coroutine
 * publishes a loading state, then success or failure. The running Job is kept so repeated calls
 * are ignored and onCleared can cancel the work.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import com.dx.show.app.data.model.entities.FlightRefundRuleRequest
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LifeFlightRefundRuleViewModel : BaseViewModel() {
    private val mutableState = MutableStateFlow(LifeFlightRefundRuleUiState())
    val state: StateFlow<LifeFlightRefundRuleUiState> = mutableState.asStateFlow()

    /**
     * Non-null only while a load is running; it is reset in the finally block.
     */
    private var job: Job? = null

    fun loadRefundRules(orderId: String, ticketIds: List<String>) {
        val normalizedOrderId = orderId.trim()
        // For example, [" t1", "", "t1", "t2 "] becomes ["t1", "t2"].
        val normalizedTicketIds = ticketIds.mapNotNull { it.trim().takeIf(String::isNotBlank) }.distinct()
        // This check comes before validation, so while a load runs even invalid input is ignored
        // and the state is left unchanged.
        if (job?.isActive == true) return

        if (normalizedOrderId.isBlank()) {
            // Replaces the whole state, which drops any rules loaded earlier.
            mutableState.value = LifeFlightRefundRuleUiState(
                hasLoaded = true,
                errorMessage = "缺少订单信息"
            )
            return
        }

        if (normalizedTicketIds.isEmpty()) {
            mutableState.value = LifeFlightRefundRuleUiState(
                orderId = normalizedOrderId,
                hasLoaded = true,
                errorMessage = "请选择退票乘客"
            )
            return
        }

        job = viewModelScope.launch {
            // A fresh state object, so rules from an earlier load are cleared while this one is
            // loading.
            mutableState.value = LifeFlightRefundRuleUiState(
                orderId = normalizedOrderId,
                ticketIds = normalizedTicketIds,
                isLoading = true
            )
            try {
                // runCatching also catches cancellation, so onFailure rethrows it before logging.
                runCatching {
                    FlightRepository.getRefundRule(
                        FlightRefundRuleRequest(
                            orderId = normalizedOrderId,
                            ticketIds = normalizedTicketIds
                        )
                    )
                }.onSuccess { refundRules ->
                    mutableState.update { current ->
                        current.copy(
                            isLoading = false,
                            hasLoaded = true,
                            errorMessage = "",
                            rules = refundRules
                        )
                    }
                }.onFailure { error ->
                    if (error is CancellationException) throw error
                    // Reached only for real failures. A cancelled job is neither logged nor shown
                    // as an error.
                    CrashLogger.error(error)
                    // If the error has no message, the default failure text is used. Rules stay
                    // empty because they were cleared when loading began.
                    mutableState.update { current ->
                        current.copy(
                            isLoading = false,
                            hasLoaded = true,
                            errorMessage = error.message ?: "查询退改规则失败"
                        )
                    }
                }
            } finally {
                // Runs on success, failure and cancellation alike, so the next call to
                // loadRefundRules can start a new load.
                job = null
            }
        }
    }

    override fun onCleared() {
        // Stops any request still running before the ViewModel is torn down.
        job?.cancel()
        super.onCleared()
    }

}
