/*
 * Two kinds of feed-comment message: a content-unavailable notice, and a toast that defaults to
 * the confirmation type.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType

sealed interface FeedCommentMessage {
    data class ContentUnavailable(val message: String) : FeedCommentMessage

    data class Toast(
        val message: String,
        val type: ToastType = ToastType.Confirmation
    ) : FeedCommentMessage
}
