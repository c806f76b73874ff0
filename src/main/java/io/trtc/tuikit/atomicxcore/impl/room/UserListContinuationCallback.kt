/*
 * Bridges the engine's user-list callback to a suspended coroutine. Success resumes it with the
 * UserListResult. Failure logs at level 2 and resumes it with a RoomException holding the error
 * code value and message, which the awaiting call then throws.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UserListContinuationCallback(
    private val continuation: Continuation<TUIRoomDefine.UserListResult>,
    private val controller: RoomController
) : TUIRoomDefine.GetUserListCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        controller.logger.log(2, "fetchUserList, onError error:$error,message:$message")
        continuation.resumeWithException(RoomException(error.value, message))
    }

    override fun onSuccess(result: TUIRoomDefine.UserListResult) {
        continuation.resume(result)
    }
}
