/*
 * Receives the forward targets chosen for messages and completes the pending forward request held
 * by the fragment's ConversationMessageViewModel. Null or empty target lists are ignored.
 * Otherwise the saved-state entry is cleared, and the pending request is read and then reset. The
 * request's messages are then sent through forwardIndividual or forwardMerged, according to the
 * request's mode.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import app.model.ForwardMode
import app.resources.ResourceIds2
import app.toast.ToastHelper
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.model.MessageForwardTarget
import com.dx.show.app.viewmodel.ConversationMessageViewModel
import kotlinx.coroutines.flow.FlowCollector

class ForwardTargetsCollector(
    private val savedState: SavedStateHandle,
    private val fragment: ConversationMessageFragment
) : FlowCollector<ArrayList<MessageForwardTarget>?> {
    override suspend fun emit(value: ArrayList<MessageForwardTarget>?) {
        if (value != null && !value.isEmpty()) {
            // The key is cleared before the pending request is checked. So it is cleared even when
            // no request exists and only the toast appears.
            savedState.set("forward_selected_targets", null)
            val request = (fragment.getViewModel() as ConversationMessageViewModel).pendingForwardRequest()
            // With no pending request the targets are dropped after the toast, and nothing is
            // forwarded.
            if (request == null) {
                ToastHelper.showToast(fragment.getString(ResourceIds2.noPendingForwardRequest), ToastType.Confirmation)
                return
            }
            (fragment.getViewModel() as ConversationMessageViewModel).setPendingForwardRequest(null)
            when (request.mode) {
                ForwardMode.INDIVIDUAL -> {
                    (fragment.getViewModel() as ConversationMessageViewModel).forwardIndividual(request.messages, value)
                }
                ForwardMode.MERGED -> {
                    (fragment.getViewModel() as ConversationMessageViewModel).forwardMerged(
                        request.messages, value, request.title, request.abstractList
                    )
                }
            }
        }
    }
}
