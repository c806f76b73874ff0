/*
 * Holds a flag and a ResultState. Invoked with a RoomParticipantListener, it reports that all
 * messages were disabled or re-enabled, along with the state's current operator.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

class MessagesDisabledNotify(
    private val messagesDisabled: Boolean,
    private val state: ResultState,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onAllMessagesDisabled(messagesDisabled, state.operator.value)
    }
}
