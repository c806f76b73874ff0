/*
 * Carries a target user ID, a flag and a ResultState. Invoked with a RoomParticipantListener, it
 * notifies only when the target is the engine's current self user.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

class UserMessageDisabledNotify(
    private val state: ResultState,
    private val userId: String,
    private val messageDisabled: Boolean,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        // Inside apply, operator resolves through state. The this@ label keeps userId bound to
        // this notification's property.
        state.apply {
            // Only the local user is told that their messages were disabled
            if (TUIRoomEngine.getSelfInfo().userId == this@UserMessageDisabledNotify.userId) {
                listener.onUserMessageDisabled(messageDisabled, operator.value)
            }
        }
    }
}
