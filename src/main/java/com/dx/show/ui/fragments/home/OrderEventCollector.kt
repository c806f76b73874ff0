/*
 * Handles one-off order events. Toasts go straight to ToastHelper with their message and type, and
 * an order-created event is passed back to the fragment.
 */
package com.dx.show.ui.fragments.home

import app.toast.ToastHelper
import com.dx.show.app.viewmodel.UiEvent2
import kotlinx.coroutines.flow.FlowCollector

class OrderEventCollector(
    private val fragment: LifeFlightOrderFragment
) : FlowCollector<UiEvent2> {
    override suspend fun emit(value: UiEvent2) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: UiEvent2) {
        when (event) {
            is UiEvent2.Toast -> ToastHelper.showToast(event.message, event.type)
            is UiEvent2.OrderCreated -> fragment.callHandleEvent(event)
        }
    }
}
