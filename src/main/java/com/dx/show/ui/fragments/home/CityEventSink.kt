/*
 * A stateless collector shared by every collection. It shows each city-picker message as a toast,
 * passing the message's text and type to `ToastHelper`.
 */
package com.dx.show.ui.fragments.home

import app.toast.ToastHelper
import com.dx.show.app.viewmodel.CityPickerMessage
import kotlinx.coroutines.flow.FlowCollector

internal object CityEventSink : FlowCollector<CityPickerMessage> {
    override suspend fun emit(value: CityPickerMessage) {
        when (value) {
            is CityPickerMessage.Toast -> ToastHelper.showToast(msg = value.message, type = value.type)
        }
    }
}
