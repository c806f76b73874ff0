/*
 * Handles each history state. While the fragment is not playing or the state is refreshing, it
 * only switches to home. Otherwise it resets the feed or switches to home, then stops playback,
 * resets the pending page and finishes loading.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.VideoPlayerManager
import com.dx.show.app.viewmodel.ShortVideoFeedUiState
import kotlinx.coroutines.flow.FlowCollector

class PageCollector(private val fragment: FeedDetailFragment) : FlowCollector<ShortVideoFeedUiState> {
    override suspend fun emit(value: ShortVideoFeedUiState) {
        handlePage(value)
    }

    suspend fun handlePage(v: ShortVideoFeedUiState) {
        val vm = fragment.viewModel
        if (!fragment.isPlaying() || v.isRefreshing) {
            vm.switchToHome(v)?.join()
            // Nothing below runs in this case
            return
        } else if (v.lastRefreshTime != fragment.playbackPositionMs && v.errorMessage == null) {
            fragment.onHideRequested()
            fragment.playbackState = VideoPlayerManager.PlayerSnapshot()
            // With an empty items list, the scroll target becomes an empty string.
            fragment.pendingScrollTargetId = v.items.firstOrNull()?.id ?: ""
            vm.resetFeed(v)?.join()
            if (fragment.feedItems == vm.uiState.value.items) {
                fragment.openCommentPanelIfRequested()
            }
        } else {
            vm.switchToHome(v)?.join()
        }
        fragment.setPlaying(false)
        fragment.scrollState = fragment.binding.viewPager.scrollState
        fragment.pendingPageIndex = -1
        fragment.updatePlayback(playWhenReady = false)
        fragment.binding.refreshLayout.finishLoading()
    }
}
