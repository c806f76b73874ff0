/*
 * Resumes a suspended name-card lookup with the user's nameCard on success. On failure it logs and
 * resumes with an empty string instead of throwing, so the awaiting caller never sees an
 * exception.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

class UserInfoContinuationCallback(
    private val continuation: CancellableContinuation<String>,
    private val controller: RoomController
) : TUIRoomDefine.GetUserInfoCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        controller.logger.log(2, "getRoomUser onError: $error, $message")
        continuation.resume("")
    }

    override fun onSuccess(userInfo: TUIRoomDefine.UserInfo) {
        continuation.resume(userInfo.nameCard)
    }
}
