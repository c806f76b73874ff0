/*
 * Turns the history view model's event stream into toasts: each emitted Toast event shows its
 * message with its type through the shared toast helper.
 */
package com.dx.show.ui.fragments

import app.toast.ToastHelper
import com.dx.show.app.viewmodel.MineHistoryViewModel
import kotlinx.coroutines.flow.FlowCollector

object HistoryEventCollector : FlowCollector<MineHistoryViewModel.UiEvent> {
    override suspend fun emit(value: MineHistoryViewModel.UiEvent) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: MineHistoryViewModel.UiEvent) {
        when (event) {
            is MineHistoryViewModel.UiEvent.Toast ->
                ToastHelper.showToast(event.message, event.type)
        }
    }
}
