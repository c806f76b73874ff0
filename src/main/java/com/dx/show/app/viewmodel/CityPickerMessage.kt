/*
 * Messages from the city picker; a toast carries text and type.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType

sealed interface CityPickerMessage {
    data class Toast(val message: String, val type: ToastType = ToastType.Confirmation) : CityPickerMessage
}
