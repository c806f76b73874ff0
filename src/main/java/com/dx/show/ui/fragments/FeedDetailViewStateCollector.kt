package com.dx.show.ui.fragments

import androidx.viewpager2.widget.ViewPager2
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.app.viewmodel.FeedUiState
import kotlinx.coroutines.flow.FlowCollector
import app.ui.LoadingDialogHelper
import app.toast.ToastHelper

class FeedDetailViewStateCollector(private val fragment: FeedDetailFragment) : FlowCollector<FeedUiState> {
    override suspend fun emit(value: FeedUiState) {
        collectState(value)
    }

    suspend fun collectState(state: FeedUiState) {
        if (state.isLoading || state.isDeleting) {
            if (!fragment.isHidden) {
                LoadingDialogHelper.showLoadingForFragment(fragment)
            } else LoadingDialogHelper.dismissLoadingForFragment(fragment)
        } else LoadingDialogHelper.dismissLoadingForFragment(fragment)
        if (state.items.isEmpty() && fragment.getFeedItems().isNotEmpty()) {
            fragment.onTabChanged()
        }
        if (state.items.isNotEmpty()) {
            val currentItems = state.items
            val newSeriesId = state.videoIds.joinToString("|")
            val currentIds = state.detailVersions
            val oldIds = fragment.getEpisodeIndexMap()
            val newIds = LinkedHashMap<String, Int>()
            currentIds.forEach { (key, episodeNo) ->
                val oldEpisode = oldIds[key]
                if (oldEpisode == null || oldEpisode != episodeNo) {
                    newIds[key] = episodeNo
                }
            }
            var updatedIds = newIds.keys
            val previousSeriesId = fragment.getCurrentSeriesId()
            val hadPrevious = previousSeriesId.isNotBlank()
            val appendedSeries = hadPrevious && newSeriesId.startsWith("$previousSeriesId|")
            // Reposition unless the id list is unchanged or only extended
            val requestedNewSeries = !hadPrevious ||
                    (previousSeriesId != newSeriesId &&
                    !appendedSeries)
            if (fragment.getFeedItems() != currentItems || updatedIds.isNotEmpty()) {
                fragment.setCurrentSeriesId(newSeriesId)
                fragment.setFeedItems(currentItems)
                fragment.setEpisodeIndexMap(state.detailVersions)
                if (requestedNewSeries) {
                    fragment.setVisibleIndex(fragment.findDisplayIndex(currentItems, state.initialIndex, !hadPrevious))
                    fragment.setPageScrolling(false)
                }
                val adapter = fragment.getPagerAdapter() ?: throw UninitializedPropertyAccessException("pagerAdapter")
                adapter.refreshItems(currentItems, updatedIds) {
                    if (!fragment.isAdded || fragment.view == null) return@refreshItems
                    if (fragment.getBinding().viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                        fragment.updatePlayback(false)
                    }
                    if (!fragment.canShowSheet()) {
                        if (!fragment.isStartedFlag()) {
                            fragment.setPageScrolling(true)
                            fragment.getBinding().viewPager.setCurrentItem(fragment.getVisibleIndex(), false)
                            fragment.runWhenAttached("feed_initial_play") {
                                fragment.onPageScrolled2(fragment.getVisibleIndex())
                                fragment.refreshPlayback()
                            }
                        } else {
                            val index = fragment.getBinding().viewPager.currentItem
                            val item = currentItems.getOrNull(index)
                            if (item != null) {
                                fragment.runWhenAttached("feed_list_play") {
                                    fragment.onPageScrolled2(index)
                                    fragment.refreshPlayback()
                                }
                            }
                        }
                        fragment.refreshFeedState()
                    }
                }
            } else fragment.canShowSheet()
        }
        if (state.hasLoaded && !state.hasMore && !state.isLoadingMore && state.videoIds.isNotEmpty()
            && fragment.getBinding().viewPager.currentItem == state.videoIds.lastIndex
        ) {
            (fragment.getViewModel() as FeedDetailViewModel).loadMore(fragment.getBinding().viewPager.currentItem)
        }
        if (state.errorMessage != fragment.getSourceId2()) {
            fragment.setShareLink(state.errorMessage)
            ToastHelper.showToast(state.errorMessage, ToastType.Confirmation)
        }
        fragment.releasePlayer()
    }
}
