/*
 * Turns each ViewEffect emitted by the view model into a UI action on the fragment. It can show a
 * toast, close the loading dialog and go back, or ask the fragment to confirm blocking a user.
 */
package com.dx.show.ui.fragments

import app.toast.ToastHelper
import app.ui.LoadingDialogHelper
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.ViewEffect
import kotlinx.coroutines.flow.FlowCollector

class SocialDetailEffectCollector(private val fragment: SocialDetailFragment) :
    FlowCollector<ViewEffect> {
    override suspend fun emit(value: ViewEffect) {
        when (value) {
            is ViewEffect.Toast -> ToastHelper.showToast(value.message, value.type)
            // The loading dialog is closed first and then back navigation runs. ContentUnavailable
            // uses the same order, with a toast shown between the two steps.
            ViewEffect.Dismiss -> {
                LoadingDialogHelper.dismissLoadingForFragment(fragment)
                fragment.handleBackPressed()
            }
            is ViewEffect.ContentUnavailable -> {
                LoadingDialogHelper.dismissLoadingForFragment(fragment)
                // The toast type here is always Confirmation, whatever the message.
                ToastHelper.showToast(value.message, ToastType.Confirmation)
                fragment.handleBackPressed()
            }
            is ViewEffect.ShowBlockConfirm -> fragment.onBlockConfirmed(value.userId)
        }
    }
}
