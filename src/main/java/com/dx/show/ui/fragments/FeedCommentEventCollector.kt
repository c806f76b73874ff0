/*
 * Routes one-off events from the comment view model. Toast events are shown directly.
 * Content-unavailable events go to the parent fragment if it implements FeedActionListener;
 * otherwise the fragment shows a toast and closes itself.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.FeedCommentMessage
import app.ui.common.FeedActionListener
import kotlinx.coroutines.flow.FlowCollector
import app.toast.ToastHelper

class FeedCommentEventCollector(
    private val fragment: FeedCommentFragment
) : FlowCollector<FeedCommentMessage> {
    override suspend fun emit(event: FeedCommentMessage) {
        when (event) {
            is FeedCommentMessage.Toast -> ToastHelper.showToast(event.message, event.type)
            is FeedCommentMessage.ContentUnavailable -> {
                // as? yields null when there is no parent fragment or the parent is not a
                // FeedActionListener, which selects the fallback branch.
                val actionListener = fragment.parentFragment as? FeedActionListener
                if (actionListener != null) {
                    actionListener.showMessage(event.message)
                } else {
                    ToastHelper.showToast(event.message, ToastType.Confirmation)
                    fragment.invokeCloseFragment()
                }
            }
        }
    }
}
