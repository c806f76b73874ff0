/*
 * Loads the special-tourism list for the life-service screen, maps each item into a
 * LifeTravelProduct and publishes both lists through one LifeServiceUiState StateFlow.
 * fetchSpecialTourism launches a coroutine that sets the loading state, calls the injected loader
 * and maps the items on the injected dispatcher. It then passes the result to onLoadSucceeded or
 * onLoadFailed. loadJob and requestVersion are shared across calls, so a forced reload can cancel
 * the running request and a late result from an older request is dropped.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.toTourismImage
import com.dx.show.app.data.model.entities.SpecialTourismImageVO
import com.dx.show.app.data.repository.TourismRepository
import app.logging.CrashLogger
import app.model.LifeTravelProduct
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * “生活服务”页面 ViewModel
 *
 * 职责：
 * - 加载特价旅游列表
 * - 数据映射为 LifeTravelProduct
 * - 提供 UI 状态（不直接操作 UI）
 */

class LifeServiceViewModel(
    private val mappingDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val loadSpecialTourism: suspend () -> List<SpecialTourismImageVO> = TourismRepository::getSpecialTourismList,
) : BaseViewModel() {

    /**
     * Only this class writes the state, and observers get the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(LifeServiceUiState())
    val uiState: StateFlow<LifeServiceUiState> = _uiState.asStateFlow()
    private var loadJob: Job? = null
    /**
     * This number goes up on every launch, and a coroutine writes its result only while the number
     * it captured still equals this value.
     */
    private var requestVersion: Long = 0L


    fun refresh() {
        fetchSpecialTourism()
    }

    /**
     * 加载特价旅游
     */
    fun fetchSpecialTourism(force: Boolean = false) {
        val current = _uiState.value
        // Without force, a call is ignored while a load is running or flagged as loading, so two
        // requests never run side by side.
        if (!force) {
            if (current.isLoadingSpecialTourism) {
                return
            }
            if (loadJob?.isActive == true) {
                return
            }
        } else {
            loadJob?.cancel()
        }

        // Example: request 1 is running and forceRefresh raises this to 2, so if request 1 still
        // returns, isCurrentVersion(1) is false and its data is thrown away.
        val version = ++requestVersion
        loadJob = viewModelScope.launch {
            showLoading()
            try {
                val tourismList = loadSpecialTourism()
                val tourismImages = withContext(mappingDispatcher) {
                    buildList(tourismList.size) {
                        tourismList.forEach { vo ->
                            ensureActive()
                            // The ensureActive call above lets a cancelled request stop between
                            // items instead of mapping the whole list.
                            add(vo.toTourismImage())
                        }
                    }
                }
                if (!isCurrentVersion(version)) return@launch
                onLoadSucceeded(tourismList, tourismImages)
            } catch (error: Throwable) {
                // Cancellation is rethrown, so a cancelled request is neither logged nor shown as
                // an error.
                if (error is CancellationException) throw error
                if (!isCurrentVersion(version)) return@launch
                CrashLogger.recordError(error)
                onLoadFailed(error)
            }
        }
    }

    /**
     * 强制重新加载，取消进行中的请求
     */
    fun forceRefresh() {
        fetchSpecialTourism(force = true)
    }

    private fun showLoading() {
        _uiState.update { state: LifeServiceUiState ->
            state.copy(
                isLoadingSpecialTourism = true,
                errorMessage = null,
            )
        }
    }

    private fun onLoadSucceeded(
        tourismList: List<SpecialTourismImageVO>,
        tourismImages: List<LifeTravelProduct>,
    ) {
        // Both lists are replaced together, so they always come from the same response, and
        // lastRefreshTime is set only on success.
        _uiState.update { state: LifeServiceUiState ->
            state.copy(
                specialTourismList = tourismList,
                travelProducts = tourismImages,
                isLoadingSpecialTourism = false,
                hasLoadedSpecialTourism = true,
                errorMessage = null,
                lastRefreshTime = System.currentTimeMillis(),
            )
        }
    }

    /**
     * The lists from the last successful load are kept, and only the flags and the message change,
     * with a fixed fallback text when the error has no message.
     */
    private fun onLoadFailed(error: Throwable) {
        _uiState.update { state: LifeServiceUiState ->
            state.copy(
                isLoadingSpecialTourism = false,
                hasLoadedSpecialTourism = true,
                errorMessage = error.message ?: "获取特价旅游列表失败",
            )
        }
    }

    private fun isCurrentVersion(version: Long): Boolean {
        return version == requestVersion
    }
}
