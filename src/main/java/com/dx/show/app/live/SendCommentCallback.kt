/*
 * Resumes a suspended send with the sent V2TIMMessage; a success without a message or an SDK error
 * fails it instead, with error text from LiveCommentErrors.messageFor for the code.
 */
package com.dx.show.app.live

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class SendCommentCallback(
    private val continuation: CancellableContinuation<V2TIMMessage>,
) : V2TIMValueCallback<V2TIMMessage> {
    override fun onSuccess(message: V2TIMMessage?) {
        // A callback after the caller was cancelled is ignored instead of resuming a finished
        // continuation.
        if (!continuation.isActive) return
        if (message == null) {
            continuation.resumeWithException(IllegalStateException("发送评论失败：响应消息为空"))
            return
        }
        continuation.resume(message)
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(LiveStateException(code, LiveCommentErrors.messageFor(code, desc)))
        }
    }
}
