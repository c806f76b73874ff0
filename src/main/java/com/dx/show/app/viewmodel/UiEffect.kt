/*
 * Sealed set of one-off UI effects; its only case is a toast.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType

sealed interface UiEffect {
    /**
     * Callers that omit the type get ToastType.Confirmation.
     */
    data class Toast(
        val message: String,
        val type: ToastType = ToastType.Confirmation,
    ) : UiEffect
}
