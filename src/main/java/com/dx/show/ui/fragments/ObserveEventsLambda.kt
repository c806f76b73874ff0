/*
 * Collects one-off events from the fragment's view model and shows a toast for each ShowToast
 * event, using its message and type. It suspends while collection lasts.
 */
package com.dx.show.ui.fragments

import app.toast.ToastHelper
import com.dx.show.app.viewmodel.ConversationMessageViewModel

class ObserveEventsLambda(private val fragment: ConversationMessageFragment) {
    suspend fun observe() {
        (fragment.getViewModel() as ConversationMessageViewModel).eventFlow().collect { event ->
            when (event) {
                is ConversationMessageViewModel.ConversationEvent.ShowToast -> {
                    ToastHelper.showToast(event.message, event.type)
                }
            }
        }
    }
}
