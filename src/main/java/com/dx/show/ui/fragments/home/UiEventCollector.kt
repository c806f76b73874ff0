/*
 * Turns each one-shot event from the view model into a toast, a payment screen or a close-on-error
 * step on the fragment, handling one event before the next.
 */
package com.dx.show.ui.fragments.home

import app.resources.StringIds as Strings
import app.toast.ToastHelper
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.LifeFlightOrderDetailEvent as LifeFlightOrderDetailEffect
import kotlinx.coroutines.flow.FlowCollector

class UiEventCollector(
    private val fragment: LifeFlightOrderDetailFragment
) : FlowCollector<LifeFlightOrderDetailEffect> {
    override suspend fun emit(value: LifeFlightOrderDetailEffect) {
        handleEffect(value)
    }

    private suspend fun handleEffect(event: LifeFlightOrderDetailEffect) = when (event) {
        is LifeFlightOrderDetailEffect.Toast -> ToastHelper.showToast(fragment.toastMessage(event), event.type)
        is LifeFlightOrderDetailEffect.IssueConfirmReady -> {
            // Payment opens only when the view model judges the confirm result payable; otherwise
            // the user gets a not-payable confirmation toast.
            if (fragment.viewModel.isPayableResult(event.confirmResult)) {
                fragment.openPayment(event.confirmResult)
            } else {
                ToastHelper.showToast(fragment.getString(Strings.notPayableTip), ToastType.Confirmation)
            }
        }
        // This branch matches by equality rather than by type, so OrderCancelled is a single value
        // that carries no data.
        LifeFlightOrderDetailEffect.OrderCancelled -> ToastHelper.showInfoToast(fragment.getString(Strings.orderCancelledTip))
        is LifeFlightOrderDetailEffect.CloseWithError -> {
            ToastHelper.showToast(fragment.closeErrorMessage(event), ToastType.Confirmation)
            // The error toast is shown before this call, and emit discards the value this call
            // returns.
            fragment.shouldFinishAfterError()
        }
    }
}
