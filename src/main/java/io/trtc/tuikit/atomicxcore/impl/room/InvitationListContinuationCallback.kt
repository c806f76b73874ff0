/*
 * Bridges the engine's invitation-list callback into a suspended coroutine, resuming it with the
 * result on success or with a RoomException on failure, so a suspending caller can await the list
 * directly.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class InvitationListContinuationCallback(
    private val continuation: Continuation<TUIConferenceInvitationManager.InvitationListResult>,
    private val controller: RoomController
) : TUIConferenceInvitationManager.GetInvitationListCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        controller.logger.log(2, "fetchInvitationList, onError error:$error,message:$message")
        // The awaiting call throws this exception, which carries the numeric value of the engine
        // error code and its message.
        continuation.resumeWithException(RoomException(error.value, message))
    }

    override fun onSuccess(result: TUIConferenceInvitationManager.InvitationListResult) {
        continuation.resume(result)
    }
}
