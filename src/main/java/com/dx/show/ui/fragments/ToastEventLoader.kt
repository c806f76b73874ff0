package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.UserProfileViewModel

import kotlinx.coroutines.flow.SharedFlow

internal class ToastEventLoader(private val fragment: UserProfileFragment) {
    // Never returns normally: a shared flow keeps collecting until cancelled.
    suspend fun load() {
        // Each call adds another subscriber, so two loads running at once show every toast twice.
        val flow: SharedFlow<UserProfileViewModel.UiEvent> = fragment.viewModel.events
        val collector: ToastEventCollector = ToastEventCollector(fragment)
        flow.collect(collector)
    }
}
