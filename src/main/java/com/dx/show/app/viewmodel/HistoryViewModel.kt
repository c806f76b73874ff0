/*
 * Declares a feed view model that exposes its state as a StateFlow, holds a replaceable player
 * snapshot, and offers refresh, ensureLoaded, load-more and item selection actions.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.VideoPlayerManager
import com.dx.show.app.viewmodel.ShortVideoFeedUiState as FeedState

import kotlinx.coroutines.flow.StateFlow

interface HistoryViewModel {
    val uiState: StateFlow<FeedState>
    var selection: VideoPlayerManager.PlayerSnapshot

    fun refresh()
    fun ensureLoaded()
    fun loadMore()
    fun selectItem(itemId: String)
}
