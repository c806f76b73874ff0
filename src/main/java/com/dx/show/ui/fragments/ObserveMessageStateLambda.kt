/*
 * Collects message-list state from the fragment's view model and applies it to the message list.
 * Loading shows the loading view. Loaded may prewarm views and scroll to a risky highlighted
 * message. It then records the list's current size, anchor and scroll position before submitting
 * the new items, so that MessageListUpdateRunnable can restore the view afterwards. Last, it
 * updates the refresh layout's footer and last-refresh time.
 */
package com.dx.show.ui.fragments

import app.model.InboxItem
import com.dx.show.app.viewmodel.ConversationMessageViewModel

class ObserveMessageStateLambda(private val fragment: ConversationMessageFragment) {
    suspend fun observe() {
        (fragment.getViewModel() as ConversationMessageViewModel).messageStateFlow().collect { state ->
            when (state) {
                ConversationMessageViewModel.ConversationMessageState.Loading -> {
                    fragment.showLoading()
                    // This leaves only the lambda for this emission; collection continues with the
                    // next state.
                    return@collect
                }
                is ConversationMessageViewModel.ConversationMessageState.Loaded -> {
                    // Views are prewarmed only on the first load into an empty adapter with no
                    // pending anchor to jump to.
                    if (fragment.isInitialLoad() && fragment.getConversationMessageAdapter().itemCount == 0 && fragment.pendingAnchor() == null) {
                        fragment.getConversationMessageAdapter().prewarmRecycledViews(fragment.getBinding().messageList, state.items)
                    }
                    // Scroll to the highlighted message when it is present and has risk content
                    if (state.items.any { item ->
                            val entity = (item as? InboxItem.MessageItem)?.entity
                            entity?.id == fragment.highlightedMessageId() && entity != null && entity.hasRiskContent
                        }) {
                        fragment.scrollToHighlightedMessage()
                    }
                    // Every value up to the submit call is read from the adapter and layout before
                    // the new items are applied, so the callback receives the list's state as it
                    // was before the update.
                    val adapter = fragment.getConversationMessageAdapter()
                    val itemCount = adapter.itemCount
                    val anchorMessage = fragment.findAnchorMessage(adapter.items)
                    val hasNewMessages = fragment.hasNewMessages(itemCount)
                    val isNearBottom = fragment.isNearBottom()
                    val linearLayoutManager = fragment.getMessageLayoutManager()
                    val firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                    // With no visible item, the position is -1 and findViewByPosition finds no
                    // view, so the top offset falls back to 0.
                    val firstVisibleTop = linearLayoutManager.findViewByPosition(firstVisiblePosition)?.top ?: 0
                    // The refreshing flag handed to the callback is true only while refreshing and
                    // when some item was visible; for example, it is false if the first visible
                    // position is -1.
                    val updateCallback = MessageListUpdateRunnable(fragment.getBinding().messageList, adapter, fragment, state.isRefreshing && firstVisiblePosition != -1, state, itemCount, firstVisiblePosition, firstVisibleTop, anchorMessage, hasNewMessages, isNearBottom)
                    // The flag passed is true only after the initial load and when no refresh is
                    // in progress.
                    adapter.submitItems(state.items, !fragment.isInitialLoad() && !state.isRefreshing, updateCallback)
                    // The footer is marked finished only once the state reports no more pages;
                    // otherwise it is left unchanged.
                    if (!state.hasMore) {
                        fragment.getBinding().refreshLayout.setLoadMoreFinished(state.footerState)
                    }
                    fragment.getBinding().refreshLayout.setLastRefreshTime(state.lastRefreshTime)
                }
            }
        }
    }
}
