/*
 * UI events share one interface: a toast carrying a message and type, or a newly created flight
 * order.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightOrderCreateVO

interface UiEvent2 {
    /**
     * Callers that pass only a message get ToastType.Confirmation as the toast type.
     */
    data class Toast(
        val message: String,
        val type: ToastType = ToastType.Confirmation,
    ) : UiEvent2

    data class OrderCreated(val order: FlightOrderCreateVO) : UiEvent2
}
