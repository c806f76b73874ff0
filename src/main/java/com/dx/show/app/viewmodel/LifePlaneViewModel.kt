/*
 * Holds the customer service phone state and starts the airport sync for the plane screen. refresh
 * fetches the phone once and records success or failure in the state flow, while forceRefresh
 * cancels any running request and fetches again. preload only triggers
 * AirportRepository.syncAirports in the background. Its result is not written to this state, and
 * its errors are only logged.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.repository.AirportRepository
import com.dx.show.app.data.repository.TourismRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.logging.CrashLogger

/**
 * 客服电话和机场列表的加载逻辑。
 *
 * 页面状态集中在一个 `UiState` 中。
 * 机场列表做按需预热，客服电话可通过 forceRefresh 重新请求。
 */
class LifePlaneViewModel : BaseViewModel() {
    private val state = MutableStateFlow(LifePlaneUiState())
    val stateFlow: StateFlow<LifePlaneUiState> = state.asStateFlow()
    /**
     * Both jobs are kept so repeated calls can check whether work is already running.
     */
    private var refreshJob: Job? = null
    private var preloadJob: Job? = null

    fun refresh(forceRefresh: Boolean = false) {
        val currentState = state.value
        // Without force, a call is skipped once a result has been recorded, even a failed one, or
        // while a fetch is running, so only forceRefresh retries after an error.
        if (!forceRefresh &&
            (currentState.hasLoadedCustomerServicePhones || refreshJob?.isActive == true)
        ) {
            return
        }
        // After this cancel the old job fails with CancellationException, which onFailure
        // rethrows, so it writes no old phone or error over the new request.
        if (forceRefresh) refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // Clearing the previous error here lets the screen show a loading state instead of the
            // old message.
            state.update { it.copy(isLoadingCustomerServicePhones = true, customerServicePhoneError = null) }
            runCatching {
                TourismRepository.fetchCustomerServicePhone()
            }
                .onSuccess { phone ->
                    state.update {
                        it.copy(
                            customerServicePhones = phone,
                            isLoadingCustomerServicePhones = false,
                            hasLoadedCustomerServicePhones = true,
                            customerServicePhoneError = null,
                        )
                    }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    CrashLogger.error(throwable)
                    state.update {
                        it.copy(
                            isLoadingCustomerServicePhones = false,
                            hasLoadedCustomerServicePhones = true,
                            customerServicePhoneError = throwable.message,
                        )
                    }
                }
        }
    }

    fun preload() {
        // Unlike refresh there is no loaded flag, so a call after the previous sync has finished
        // starts a new sync.
        if (preloadJob?.isActive == true) return
        preloadJob = viewModelScope.launch {
            runCatching { AirportRepository.syncAirports() }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    CrashLogger.error(throwable)
                }
        }
    }
}
