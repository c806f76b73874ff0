/*
 * Applies each view-model UI state to the comment sheet, covering header counts, refresh and
 * load-more indicators, the three pager lists and one-shot effects. The comment target turns the
 * comment paging fields into a CommentLoadAction, which can force a list push carrying a
 * scroll-and-highlight callback and is then passed to invokeHandleAction. Fields cached on the
 * fragment hold the last-applied lists, error message and submit version. Each emission is
 * compared against them, so unchanged lists are not pushed again and one-shot effects do not
 * repeat.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.CommentLoadAction
import com.dx.show.app.core.util.scrollAndHighlight
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.FeedCommentUiState
import kotlinx.coroutines.flow.FlowCollector
import com.dx.show.R
import app.toast.ToastHelper

class FeedCommentStateCollector(
    private val fragment: FeedCommentFragment
) : FlowCollector<FeedCommentUiState> {
    override suspend fun emit(state: FeedCommentUiState) {
        fragment.binding.titleText.text = fragment.getString(R.string.comment_list_header_comments, state.commentCount)
        fragment.invokeApplyCommentCount(state.commentCount)
        fragment.binding.countText.text = fragment.getString(R.string.comment_list_header_likes, state.likeCount)
        fragment.binding.tabText.text = fragment.getString(R.string.comment_list_header_browses, state.browseCount)
        if (state.isRefreshing) {
            fragment.binding.refreshLayout.startRefreshing()
        } else {
            fragment.binding.refreshLayout.finishRefreshing()
        }
        // While a load-more is running, the enabled flag keeps its current value; it is recomputed
        // from the tab once loading ends.
        if (!state.isLoadingMore) {
            fragment.binding.refreshLayout.setLoadMoreEnabled(fragment.invokeCanLoadMoreForTab(state))
        }
        fragment.binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        fragment.invokeUpdateLoadMoreState(state)
        // Called on every emission with the index of the page currently shown.
        fragment.invokeLoadTabDataIfNeeded(fragment.binding.viewPager.currentItem)

        // Stays null when there is no comment target; no scroll callback is built and null reaches
        // invokeHandleAction.
        val action = fragment.getCommentTarget()?.resolveState(
            commentEntities = state.comments,
            isLoadingInitial = !state.hasLoadedComments,
            isBusy = state.isLoading || state.isRefreshing || state.isLoadingMore,
            hasMore = state.hasMoreComments,
            nextCursorTime = state.commentNextCursorTime,
            nextCursorId = state.commentNextCursorId,
            error = state.errorMessage
        )

        // A PendingScrollTarget forces the push even when the list is unchanged, so the scroll
        // callback still reaches the adapter.
        if (state.comments != fragment.commentItems || action is CommentLoadAction.PendingScrollTarget) {
            fragment.commentItems = state.comments
            fragment.pagerAdapter.setComments(
                state.comments,
                (action as? CommentLoadAction.PendingScrollTarget)?.let { target ->
                    // Switch to the comments page, then scroll to the target once the page is laid out
                    Runnable {
                        // The runnable can run after the fragment's view is gone; it returns early
                        // then instead of touching binding.
                        if (fragment.view == null || !fragment.isAdded) return@Runnable
                        fragment.binding.viewPager.setCurrentItem(0)
                        // The post defers the scroll to a later main-thread pass, after the page
                        // switch; a null currentListView skips it.
                        fragment.binding.viewPager.post {
                            if (fragment.view == null || !fragment.isAdded) return@post
                            val listView = fragment.currentListView ?: return@post
                            listView.scrollAndHighlight(target)
                        }
                    }
                }
            )
            fragment.invokeUpdateRefreshLayoutTarget()
        }
        // Like items are compared against replyUsers, and both replyUsers and likeUsers receive
        // the new list.
        if (state.likeItems != fragment.replyUsers) {
            fragment.replyUsers = state.likeItems
            fragment.likeUsers = state.likeItems
            fragment.pagerAdapter.setLikeUsers(state.likeItems)
            fragment.invokeUpdateRefreshLayoutTarget()
        }
        if (state.viewItems != fragment.browseUserItems) {
            fragment.browseUserItems = state.viewItems
            fragment.browseUsers = state.viewItems
            fragment.pagerAdapter.setViewUsers(state.viewItems)
            fragment.invokeUpdateRefreshLayoutTarget()
        }
        // Unlike the lists, the loaded flags are pushed on every emission.
        fragment.pagerAdapter.setLoadedStates(
            state.hasLoadedComments,
            state.hasLoadedLikeUsers,
            state.hasLoadedViewUsers
        )
        fragment.invokeHandleAction(action)

        // submitSuccessVersion works as a counter: going from 3 to 4 hides the input once, and a
        // repeated 4 does nothing.
        if (state.submitSuccessVersion > fragment.lastScrollOffset) {
            fragment.lastScrollOffset = state.submitSuccessVersion
            fragment.hideInputDefault()
        }

        // The toast fires only when errorMessage differs from the last value seen, so re-emitting
        // the same state does not repeat it.
        if (state.errorMessage != fragment.replyText) {
            fragment.replyText = state.errorMessage
            ToastHelper.showToast(state.errorMessage, ToastType.Confirmation)
        }
    }
}
