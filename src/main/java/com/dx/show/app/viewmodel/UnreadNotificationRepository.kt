/*
 * Defines one-off screen events: a toast, closing with an error, a ready flight confirmation
 * result, or a cancelled order.
 */
package com.dx.show.app.viewmodel

import androidx.annotation.StringRes
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightConfirmResultVO

sealed interface UnreadNotificationRepository {
    /**
     * Only messageRes lacks a default, so callers must always supply it.
     */
    data class Toast(
        val message: String = "",
        @StringRes val messageRes: Int,
        val type: ToastType = ToastType.Confirmation,
    ) : UnreadNotificationRepository

    /**
     * Carries no type, unlike Toast.
     */
    data class CloseWithError(
        val message: String = "",
        @StringRes val messageRes: Int,
    ) : UnreadNotificationRepository

    data class IssueConfirmReady(
        val result: FlightConfirmResultVO,
    ) : UnreadNotificationRepository

    data object OrderCancelled : UnreadNotificationRepository
}
