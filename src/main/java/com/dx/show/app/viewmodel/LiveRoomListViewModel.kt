/*
 * Loads the live room list and publishes it as a read-only state stream for the UI. loadRooms
 * flags loading, fetches rooms through the injected suspend function, maps each room to a feed
 * model on the mapping dispatcher, then replaces the whole state on success or records an error on
 * failure. ensureLoaded starts a load only until one has finished.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.toFeedModel
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

class LiveRoomListViewModel(
    private val mappingDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val loadRooms: suspend () -> List<LiveRoomVO> = { LiveRepository.fetchRoomList(1) },
) : BaseViewModel() {
    private val state = MutableStateFlow(LiveRoomListState())
    val uiState: StateFlow<LiveRoomListState> = state.asStateFlow()

    fun ensureLoaded() {
        // hasLoaded becomes true after success and after a non-cancellation failure, so a failed
        // load is retried only by calling loadRooms directly.
        if (state.value.hasLoaded) return
        loadRooms()
    }

    fun loadRooms() {
        // Drops a call while a request is in flight, so requests never overlap.
        if (state.value.loading) return
        // Clears any earlier error as the new attempt starts.
        state.value = state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            runCatching {
                // The property is invoked explicitly so the call does not resolve to this method.
                val rooms = loadRooms.invoke()
                val feedItems =
                    withContext(mappingDispatcher) {
                        rooms.map {
                            // Lets cancellation stop a long mapping between items instead of
                            // finishing the list.
                            ensureActive()
                            it.toFeedModel()
                        }
                    }
                rooms to feedItems
            }.onSuccess { (rooms, feedItems) ->
                state.value =
                    LiveRoomListState(
                        hasLoaded = true,
                        lastRefreshTime = System.currentTimeMillis(),
                        rooms = rooms,
                        feedItems = feedItems,
                    )
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    // Resets loading so the guard in loadRooms does not block later calls;
                    // rethrowing keeps cancellation propagating.
                    state.value = state.value.copy(loading = false)
                    throw throwable
                }
                CrashLogger.error(throwable)
                // Uses the fixed fallback text when the throwable has no message.
                state.value =
                    state.value.copy(
                        loading = false,
                        hasLoaded = true,
                        error = throwable.message ?: "获取直播列表失败",
                    )
            }
        }
    }
}
