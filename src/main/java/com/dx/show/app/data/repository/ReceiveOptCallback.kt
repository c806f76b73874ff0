/*
 * Resumes a suspended coroutine with a user's C2C message-receive option from the SDK, or fails it
 * with an IllegalStateException built from the SDK description or the error code.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ReceiveOptCallback(
    private val continuation: CancellableContinuation<Int?>
) : V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> {
    override fun onSuccess(result: List<V2TIMReceiveMessageOptInfo>?) {
        if (continuation.isActive) {
            // Only the first entry is read, and a null or empty list resumes with null.
            continuation.resume((result ?: emptyList()).firstOrNull()?.c2CReceiveMessageOpt)
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(IllegalStateException(desc ?: "获取消息接收选项失败：$code"))
        }
    }
}
