/*
 * Wraps a delete confirmation as a no-argument function that passes the captured state's friend
 * and group-dismiss flags to the view model.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.ConversationSettingsViewModel

class ApplyUserStatusAction(
    private val fragment: ConversationSettingsFragment,
    private val state: ConversationSettingsViewModel.UiState
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.confirmDelete(state.isFriend, state.canDismissGroup)
    }
}
