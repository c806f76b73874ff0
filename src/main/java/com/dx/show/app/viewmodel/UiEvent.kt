/*
 * Sealed UI events whose only subclass is a toast with message and type.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType

/** ViewModel 可携带保留的交互事件，例如 Toast。 */
sealed class UiEvent {
    /**
     * Callers that omit the type get ToastType.Confirmation.
     */
    data class Toast(
        val message: String,
        val type: ToastType = ToastType.Confirmation,
    ) : UiEvent()
}
