package com.dx.show.ui.fragments.home

import app.toast.ToastHelper
import com.dx.show.app.viewmodel.UiMessage3
import kotlinx.coroutines.flow.FlowCollector

internal object CityEventSink : FlowCollector<UiMessage3> {
    override suspend fun emit(value: UiMessage3) {
        // Toast is the only case handled; each one is shown with its message type.
        when (value) {
            is UiMessage3.Toast -> ToastHelper.showToast(msg = value.message, type = value.type)
        }
    }
}
