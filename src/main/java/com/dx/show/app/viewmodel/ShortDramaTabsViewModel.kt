/*
 * Loads the short-drama tab list at most once and exposes it as a read-only state flow.
 * ensureLoaded sets isLoading, runs the injected loader (DramaRepository::getDramaTabs by default)
 * in viewModelScope, and then swaps in a new state holding the returned tabs.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.entities.DramaTabVO
import com.dx.show.app.data.repository.DramaRepository
import app.logging.CrashLogger
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ShortDramaTabsViewModel(
    private val loadTabs: suspend () -> List<DramaTabVO> = DramaRepository::getDramaTabs
) : BaseViewModel() {
    private val _state = MutableStateFlow(ShortDramaTabsState())
    val state: StateFlow<ShortDramaTabsState> = _state.asStateFlow()

    fun ensureLoaded() {
        if (_state.value.hasLoaded || _state.value.isLoading) return
        _state.value = _state.value.copy(isLoading = true)
        viewModelScope.launch {
            try {
                _state.value = ShortDramaTabsState(
                    tabs = loadTabs(),
                    hasLoaded = true
                )
            } catch (e: CancellationException) {
                // Cancellation clears isLoading but leaves hasLoaded false, so the next
                // ensureLoaded call tries again; rethrowing keeps the coroutine cancelled.
                _state.value = _state.value.copy(isLoading = false)
                throw e
            } catch (e: Exception) {
                CrashLogger.error("ShortDramaTabs", "load drama tabs failed", e)
                // A failure still sets hasLoaded, so no later ensureLoaded call retries, and tabs
                // keep their earlier value.
                _state.value = _state.value.copy(isLoading = false, hasLoaded = true)
            }
        }
    }
}
