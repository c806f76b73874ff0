package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.viewmodel.ShortVideoFeedUiState as FeedState

import kotlinx.coroutines.flow.StateFlow

/**
 * Callers observe uiState read-only; changes go through these methods or the selection property.
 */
interface HistoryViewModel {
    val uiState: StateFlow<FeedState>
    var selection: VideoPlayer2.PlayerSnapshot

    fun refresh()
    fun ensureLoaded()
    fun loadMore()
    fun selectItem(itemId: String)
}
