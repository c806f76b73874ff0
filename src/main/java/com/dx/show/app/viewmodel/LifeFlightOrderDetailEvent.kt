package com.dx.show.app.viewmodel

import androidx.annotation.StringRes
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightConfirmResultVO

/** One-off events of the flight order detail. */
sealed class LifeFlightOrderDetailEvent {
    /** A toast of [messageRes], or of [message] when the server gave one. */
    data class Toast(
        @StringRes val messageRes: Int,
        val message: String = "",
        val type: ToastType = ToastType.Confirmation,
    ) : LifeFlightOrderDetailEvent()

    /** The issue confirmation allows paying. */
    data class IssueConfirmReady(val confirmResult: FlightConfirmResultVO) : LifeFlightOrderDetailEvent()

    object OrderCancelled : LifeFlightOrderDetailEvent()

    /** The screen cannot go on: it shows [messageRes] and closes. */
    data class CloseWithError(@StringRes val messageRes: Int) : LifeFlightOrderDetailEvent()
}
