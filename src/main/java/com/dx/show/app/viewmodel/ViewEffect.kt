/*
 * One-off effects a view model emits for the UI to act on: a toast, a dismissal, a block
 * confirmation or an unavailable-content message.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType

/** 单次副作用。 */
sealed interface ViewEffect {
    data class Toast(
        val message: String,
        val type: ToastType = ToastType.Confirmation,
    ) : ViewEffect

    object Dismiss : ViewEffect
    data class ShowBlockConfirm(val userId: String) : ViewEffect

    data class ContentUnavailable(val message: String) : ViewEffect
}
