/*
 * Models one-off UI events: a toast whose type defaults to confirmation, or a payment order that
 * is ready.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType

sealed interface UiEvent3 {
    data class Toast(
        val message: String,
        val type: ToastType = ToastType.Confirmation,
    ) : UiEvent3

    data class PaymentReady(
        val amount: Double,
        val orderNo: String,
    ) : UiEvent3
}
