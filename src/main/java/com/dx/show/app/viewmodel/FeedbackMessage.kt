/*
 * Models one-time UI feedback. Because the interface is sealed, a when over it must cover Toast,
 * its only case.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType

/**
 * 统一的一次性反馈消息。
 */
sealed interface FeedbackMessage {
    data class Toast(
        val message: String,
        val type: ToastType = ToastType.Confirmation
    ) : FeedbackMessage
}
