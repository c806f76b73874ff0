package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.UserProfileViewModel

import kotlinx.coroutines.flow.SharedFlow

internal class ProfileStateLoader(private val fragment: UserProfileFragment) {
    // Never returns normally: a shared flow keeps collecting until cancelled.
    suspend fun load() {
        // Each call adds another subscriber, so two loads running at once render every state
        // twice.
        val flow: SharedFlow<UserProfileViewModel.UserProfileUiState> = fragment.viewModel.uiState
        val collector: ProfileStateCollector = ProfileStateCollector(fragment)
        flow.collect(collector)
    }
}
