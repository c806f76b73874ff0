/*
 * Reacts to one-off events from the conversation settings view model. It shows toasts and passes
 * updated remark names to the previous back-stack entry's saved state. When a friend is deleted or
 * the conversation is removed, it dismisses the loading indicator and leaves the screen.
 */
package com.dx.show.ui.fragments

import androidx.navigation.fragment.findNavController
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.ConversationEvent
import kotlinx.coroutines.flow.FlowCollector
import app.resources.ResourceIds as Ids
import app.toast.ToastHelper

class EventCollector(
    private val fragment: ConversationSettingsFragment,
) : FlowCollector<ConversationEvent> {
    override suspend fun emit(value: ConversationEvent) {
        when (value) {
            is ConversationEvent.Toast -> ToastHelper.showToast(value.message, value.type)
            is ConversationEvent.ToastResource -> {
                ToastHelper.showToast(fragment.getString(value.messageRes), value.type)
            }

            is ConversationEvent.FriendRemarkUpdated -> {
                // If there is no previous back-stack entry, the safe calls skip the write and the
                // new name is dropped.
                fragment.findNavController().previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("result_friend_remark_display_name", value.displayName)
            }

            is ConversationEvent.GroupRemarkUpdated -> {
                fragment.findNavController().previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("result_group_remark_display_name", value.displayName)
            }

            ConversationEvent.FriendDeleted -> {
                fragment.dismissFragmentLoading()
                fragment.navigateUp()
            }

            ConversationEvent.ConversationRemoved -> {
                fragment.dismissFragmentLoading()
                // The pop is inclusive, so the chat destination is closed as well. popBackStack
                // returns false when that destination is not on the back stack, and a single
                // navigateUp is then the fallback.
                if (!fragment.findNavController().popBackStack(Ids.chat_destination, true)) {
                    fragment.navigateUp()
                }
            }
        }
    }

}
