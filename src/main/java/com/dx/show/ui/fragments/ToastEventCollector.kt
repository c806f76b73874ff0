/*
 * Handles one-off profile events: a toast event shows its message with its own type, while a
 * failed follow first reverts the fragment's follow state, then shows a Confirmation toast.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.UserProfileViewModel

import kotlinx.coroutines.flow.FlowCollector

import app.toast.ToastHelper

internal class ToastEventCollector(
    private val fragment: UserProfileFragment
) : FlowCollector<UserProfileViewModel.UiEvent> {
    override suspend fun emit(value: UserProfileViewModel.UiEvent) {
        when (value) {
            is UserProfileViewModel.UiEvent.Toast -> {
                ToastHelper.showToast(value.message, value.type)
            }
            is UserProfileViewModel.UiEvent.FollowFailed -> {
                // Restores the follow value carried by the event before the toast is shown.
                fragment.rollbackFollow(value.rollbackFollowed)
                ToastHelper.showToast(value.message, ToastType.Confirmation)
            }
        }
    }
}
