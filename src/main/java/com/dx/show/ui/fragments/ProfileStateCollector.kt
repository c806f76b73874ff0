/*
 * Receives each profile UI state from the view model's flow and passes it straight to the
 * fragment's renderProfile.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.UserProfileViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class ProfileStateCollector(
    private val fragment: UserProfileFragment
) : FlowCollector<UserProfileViewModel.UserProfileUiState> {
    override suspend fun emit(value: UserProfileViewModel.UserProfileUiState) {
        fragment.renderProfile(value)
    }
}
