package com.dx.show.ui.fragments

import androidx.core.view.isVisible
import com.dx.show.app.viewmodel.GroupManagementViewModel
import kotlinx.coroutines.flow.FlowCollector

class ViewStateCollector(
    private val fragment: GroupManagementFragment
) : FlowCollector<GroupManagementViewModel.GroupManagementUiState> {

    suspend fun updateViewState(state: GroupManagementViewModel.GroupManagementUiState) {
        // Controls are disabled while loading or running an action. Visibility depends only on
        // permissions, so rows stay shown but inert.
        val enabled = !state.isLoading && !state.isActionRunning
        fragment.binding.switchMuteAll.isEnabled = enabled && state.canManageMute
        fragment.binding.layoutMuteMembers.isEnabled = enabled && state.canManageMute
        fragment.binding.layoutMuteAll.isVisible = state.canManageMute
        fragment.binding.tvMuteAllHint.isVisible = state.canManageMute
        fragment.binding.layoutMuteMembers.isVisible = state.canManageMute
        fragment.binding.tvMuteMembersHint.isVisible = state.canManageMute
        fragment.binding.layoutAdmission.isVisible = state.canManageAdmission
        fragment.binding.layoutJoinOption.isEnabled = enabled && state.canManageAdmission
        fragment.binding.layoutInviteOption.isEnabled = enabled && state.canManageAdmission
        fragment.binding.layoutTransferOwner.isVisible = state.canTransferOwner
        fragment.binding.layoutTransferOwner.isEnabled = enabled && state.canTransferOwner
        fragment.binding.layoutAdministrators.isVisible = state.canManageAdministrators
        fragment.binding.layoutAdministrators.isEnabled = enabled && state.canManageAdministrators
        fragment.binding.tvJoinOption.text = fragment.getOptionText(state.joinOption)
        fragment.binding.tvInviteOption.text = fragment.getOptionText(state.inviteOption)
        // Synced without animation and with emitListener off, since this mirrors state rather than
        // a user toggle.
        fragment.binding.switchMuteAll.setChecked(state.allMuted, animate = false, emitListener = false)
    }

    /**
     * Every field is reapplied on each emission, so the views follow the latest state.
     */
    override suspend fun emit(value: GroupManagementViewModel.GroupManagementUiState) {
        updateViewState(value)
    }
}
