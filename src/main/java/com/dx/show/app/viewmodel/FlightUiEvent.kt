/*
 * Declares the events a flight screen can receive: toasts, a return to the flight list, missing
 * flight info, a successful validation and a price change.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightCabinVO
import com.dx.show.app.data.model.entities.FlightConfirmVO

interface FlightUiEvent {
    /**
     * When only a message is given, the toast type falls back to ToastType.Confirmation.
     */
    data class Toast(
        val message: String,
        val type: ToastType = ToastType.Confirmation
    ) : FlightUiEvent
    data class ReturnToFlightList(val message: String?) : FlightUiEvent
    data object MissingFlightInfo : FlightUiEvent
    data class FlightValidated(val cabin: FlightCabinVO, val confirm: FlightConfirmVO) : FlightUiEvent
    data class PriceChanged(val message: String? = null) : FlightUiEvent
}
