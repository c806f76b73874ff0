/*
 * Collects GroupManagementUiState values and applies each one to the GroupManagementFragment's
 * views. Every emission sets visibility, enabled state, the join and invite option texts, and the
 * mute switch state at once.
 */
package com.dx.show.ui.fragments

import androidx.core.view.isVisible
import com.dx.show.app.viewmodel.GroupManagementViewModel
import kotlinx.coroutines.flow.FlowCollector

class ViewStateCollector(
    private val fragment: GroupManagementFragment
) : FlowCollector<GroupManagementViewModel.GroupManagementUiState> {

    suspend fun updateViewState(state: GroupManagementViewModel.GroupManagementUiState) {
        // Controls are disabled while loading or while an action runs. For example, with isLoading
        // false and isActionRunning true, the mute switch stays visible when canManageMute is true
        // but cannot be used.
        val enabled = !state.isLoading && !state.isActionRunning
        fragment.binding.muteSwitch.isEnabled = enabled && state.canManageMute
        fragment.binding.muteLayout.isEnabled = enabled && state.canManageMute
        fragment.binding.rowOne.isVisible = state.canManageMute
        fragment.binding.descriptionText.isVisible = state.canManageMute
        fragment.binding.muteLayout.isVisible = state.canManageMute
        fragment.binding.exitText.isVisible = state.canManageMute
        fragment.binding.rowTwo.isVisible = state.canManageAdmission
        fragment.binding.exitLayout.isEnabled = enabled && state.canManageAdmission
        fragment.binding.inviteLayout.isEnabled = enabled && state.canManageAdmission
        fragment.binding.ownerLayout.isVisible = state.canTransferOwner
        fragment.binding.ownerLayout.isEnabled = enabled && state.canTransferOwner
        fragment.binding.adminLayout.isVisible = state.canManageAdministrators
        fragment.binding.adminLayout.isEnabled = enabled && state.canManageAdministrators
        // Both labels take their text from getOptionText, joinOption for nameText and inviteOption
        // for noticeText.
        fragment.binding.nameText.text = fragment.getOptionText(state.joinOption)
        fragment.binding.noticeText.text = fragment.getOptionText(state.inviteOption)
        // The switch is set to allMuted with both animate and notify passed as false.
        fragment.binding.muteSwitch.updateChecked(state.allMuted, animate = false, notify = false)
    }

    override suspend fun emit(value: GroupManagementViewModel.GroupManagementUiState) {
        updateViewState(value)
    }
}
