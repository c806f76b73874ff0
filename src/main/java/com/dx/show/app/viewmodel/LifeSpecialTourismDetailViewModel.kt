/*
 * Loads the detail images for one special-tourism item by id and exposes them as a StateFlow of
 * LifeSpecialTourismDetailUiState. loadDetail keeps a single loadJob: it resets the state for the
 * requested id, fetches the images from TourismRepository and then writes either the images or an
 * error. reload repeats the load for the id stored in the state.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.repository.TourismRepository
import app.logging.CrashLogger
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LifeSpecialTourismDetailViewModel : BaseViewModel() {
    private val _uiState = MutableStateFlow(LifeSpecialTourismDetailUiState())
    val uiState: StateFlow<LifeSpecialTourismDetailUiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null

    fun loadDetail(tourismId: Long) {
        // A repeat call for the id that is already loading is ignored, and any other call cancels
        // the running load before it starts the new one.
        if (loadJob?.isActive == true && _uiState.value.tourismId == tourismId) return
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The images are cleared at the start, so the previous id's pictures are not shown
            // while the new ones load.
            _uiState.value = _uiState.value.copy(
                tourismId = tourismId,
                detailImages = emptyList(),
                isLoading = true,
                hasLoaded = false,
                errorMessage = null,
            )
            runCatching {
                val images = TourismRepository.fetchTourismDetailImages(tourismId)
                CrashLogger.debug("loadSpecialTourismDetailSuccess: count=${images.size}")
                _uiState.value = LifeSpecialTourismDetailUiState(
                    tourismId = tourismId,
                    detailImages = images,
                    isLoading = false,
                    hasLoaded = true,
                )
            }.onFailure { error ->
                if (error is CancellationException) throw error
                CrashLogger.error("LifeSpecialTourismDetail", "load detail failed", error)
                // This copies the current state, so detailImages stays empty from the reset above
                // and only the flags and the message change.
                _uiState.value = _uiState.value.copy(
                    tourismId = tourismId,
                    isLoading = false,
                    hasLoaded = true,
                    errorMessage = error.message ?: "获取特价旅游详情失败",
                )
            }
        }
    }

    fun reload() {
        // Nothing happens while no id is stored in the state.
        _uiState.value.tourismId?.let(::loadDetail)
    }
}
