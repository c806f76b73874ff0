/*
 * Applies each FeedDetailUiState to FeedDetailFragment: the loading dialog, the item list, the
 * pager adapter and playback, a load-more request at the last page, and error toasts. It compares
 * the new state with copies kept on the fragment (feedItems, episodeIndexMap, currentSeriesId,
 * lastErrorMessage), so only changes cause work. When the list or any item's version changes, it
 * stores the new state and refreshes the adapter. The refresh callback then restores the page and
 * restarts playback. Otherwise it only lets the fragment open a requested comment panel.
 */
package com.dx.show.ui.fragments

import androidx.viewpager2.widget.ViewPager2
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.FeedDetailUiState
import kotlinx.coroutines.flow.FlowCollector
import app.ui.LoadingDialogHelper
import app.toast.ToastHelper

class FeedDetailViewStateCollector(private val fragment: FeedDetailFragment) : FlowCollector<FeedDetailUiState> {
    override suspend fun emit(value: FeedDetailUiState) {
        collectState(value)
    }

    suspend fun collectState(state: FeedDetailUiState) {
        if (state.isLoading || state.isDeleting) {
            // A hidden fragment never shows the dialog, even while loading; the dialog is closed
            // instead.
            if (!fragment.isHidden) {
                LoadingDialogHelper.showLoadingForFragment(fragment)
            } else LoadingDialogHelper.dismissLoadingForFragment(fragment)
        } else LoadingDialogHelper.dismissLoadingForFragment(fragment)
        // Clears the fragment's copy only if it still held items, so repeated empty states do
        // nothing.
        if (state.items.isEmpty() && fragment.feedItems.isNotEmpty()) {
            fragment.resetFeedState()
        }
        if (state.items.isNotEmpty()) {
            val currentItems = state.items
            // Joining ids with | gives a key for the whole list, e.g. [a, b] becomes "a|b".
            // Comparing keys tells a new list from one that was only extended.
            val newSeriesId = state.videoIds.joinToString("|")
            val currentIds = state.detailVersions
            val oldIds = fragment.episodeIndexMap
            val newIds = LinkedHashMap<String, Int>()
            // Keeps only entries whose version is new or differs from the last one applied. For
            // example, old {a=1, b=2} and new {a=1, b=3, c=1} give {b=3, c=1}, the ids the adapter
            // must rebind.
            currentIds.forEach { (key, episodeNo) ->
                val oldEpisode = oldIds[key]
                if (oldEpisode == null || oldEpisode != episodeNo) {
                    newIds[key] = episodeNo
                }
            }
            var updatedIds = newIds.keys
            val previousSeriesId = fragment.currentSeriesId
            val hadPrevious = previousSeriesId.isNotBlank()
            // The trailing | stops a match on part of an id: after "a|b", the key "a|b|c" counts
            // as appended, but "a|bc" does not.
            val appendedSeries = hadPrevious && newSeriesId.startsWith("$previousSeriesId|")
            // Reposition unless the id list is unchanged or only extended
            val requestedNewSeries = !hadPrevious ||
                    (previousSeriesId != newSeriesId &&
                    !appendedSeries)
            // The stored copies are overwritten before refreshItems, so the callback and the next
            // state compare against this one.
            if (fragment.feedItems != currentItems || updatedIds.isNotEmpty()) {
                fragment.currentSeriesId = newSeriesId
                fragment.feedItems = currentItems
                fragment.episodeIndexMap = state.detailVersions
                if (requestedNewSeries) {
                    // findDisplayIndex gets !hadPrevious to tell a first list from a replaced one.
                    // Clearing isFeedLoaded makes the callback jump to currentIndex.
                    fragment.currentIndex = fragment.findDisplayIndex(currentItems, state.initialIndex, !hadPrevious)
                    fragment.isFeedLoaded = false
                }
                val adapter = fragment.pagerAdapter
                adapter.refreshItems(currentItems, updatedIds) refreshed@{
                    // The callback can run after the view is gone, so it stops there.
                    if (!fragment.isAdded || fragment.view == null) return@refreshed
                    // Playback is updated only when the pager is at rest, not in the middle of a
                    // swipe.
                    if (fragment.binding.viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                        fragment.updatePlayback(false)
                    }
                    // While a sheet is open, the callback changes neither the page, playback nor
                    // prefetch.
                    if (!fragment.hasOpenSheet()) {
                        // The first refresh of a list jumps without animation to the chosen index
                        // and plays it. Later refreshes keep the page the user is on and replay it
                        // if that index still exists.
                        if (!fragment.isFeedLoaded) {
                            fragment.isFeedLoaded = true
                            fragment.binding.viewPager.setCurrentItem(fragment.currentIndex, false)
                            fragment.runWhenAttached("feed_initial_play") {
                                fragment.playPageAt(fragment.currentIndex)
                                fragment.refreshPlayback()
                            }
                        } else {
                            val index = fragment.binding.viewPager.currentItem
                            val item = currentItems.getOrNull(index)
                            if (item != null) {
                                fragment.runWhenAttached("feed_list_play") {
                                    fragment.playPageAt(index)
                                    fragment.refreshPlayback()
                                }
                            }
                        }
                        fragment.tryStartPrefetch()
                    }
                }
            } else fragment.openCommentPanelIfRequested()
        }
        // Checked on every state, not only on changed ones, so each state that arrives while the
        // last page is shown repeats the request.
        if (state.hasLoaded && !state.hasMore && !state.isLoadingMore && state.videoIds.isNotEmpty()
            && fragment.binding.viewPager.currentItem == state.videoIds.lastIndex
        ) {
            fragment.viewModel.loadMoreIfNeeded(fragment.binding.viewPager.currentItem)
        }
        // A toast is requested only when the message differs from the last one seen, so an
        // unchanged error is not shown again with each new state.
        if (state.errorMessage != fragment.lastErrorMessage) {
            fragment.lastErrorMessage = state.errorMessage
            ToastHelper.showToast(state.errorMessage, ToastType.Confirmation)
        }
    }
}
