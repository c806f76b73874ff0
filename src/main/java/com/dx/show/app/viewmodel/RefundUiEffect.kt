/*
 * One-off refund screen events: success with the submit result and a message, closing with an
 * error, or a toast.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightRefundSubmitVO

sealed interface RefundUiEffect {
    data class SubmitSuccess(val result: FlightRefundSubmitVO, val message: String) : RefundUiEffect
    data class CloseWithError(val message: String) : RefundUiEffect
    /**
     * Uses the Confirmation style unless another type is given.
     */
    data class Toast(val message: String, val type: ToastType = ToastType.Confirmation) : RefundUiEffect
}
