package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType

sealed interface UiMessage2 {
    data class ContentUnavailable(val message: String) : UiMessage2

    /**
     * Toast defaults to the Confirmation type when no type is given.
     */
    data class Toast(
        val message: String,
        val type: ToastType = ToastType.Confirmation
    ) : UiMessage2
}
