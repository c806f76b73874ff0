/*
 * Completes a suspended send: success resumes with the SDK's returned message, and failure resumes
 * with an IllegalStateException.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class SendContinuationCallback(
    private val continuation: CancellableContinuation<V2TIMMessage?>,
    private val message: V2TIMMessage
) : V2TIMSendCallback<V2TIMMessage> {
    override fun onSuccess(result: V2TIMMessage?) {
        if (continuation.isActive) {
            // When the SDK returns no message, the message that was sent is returned instead, so
            // success never yields null.
            continuation.resume(result ?: message)
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(IllegalStateException(desc ?: "发送朋友圈通知失败：$code"))
        }
    }

    /**
     * Progress is ignored; only the final outcome resumes the coroutine.
     */
    override fun onProgress(progress: Int) = Unit
}
