/*
 * Bridges the callback-based scheduled-attendee fetch into a coroutine. A result resumes the
 * continuation normally. An error is logged and resumed as a RoomException carrying the SDK error
 * code and message, so the suspended caller sees it as a thrown exception.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class FetchAttendeesCallback(
    private val continuation: Continuation<TUIConferenceListManager.ScheduledAttendeesResult>,
    private val manager: RoomController
) : TUIConferenceListManager.FetchScheduledAttendeesCallback {

    override fun onSuccess(result: TUIConferenceListManager.ScheduledAttendeesResult) {
        continuation.resume(result)
    }

    /**
     * Level 2 is the error level used elsewhere in these files for failed SDK calls.
     */
    override fun onError(error: TUICommonDefine.Error, message: String) {
        manager.logger.log(2, "fetchAttendeeList, onError error:$error,message:$message")
        continuation.resumeWithException(RoomException(error.value, message))
    }
}
