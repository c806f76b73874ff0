/*
 * Resumes a suspended coroutine with the read receipts fetched from the SDK, or with an
 * IllegalStateException on error.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 获取消息已读回执回调。
 */
class ReceiptCallback(
    private val continuation: CancellableContinuation<List<V2TIMMessageReceipt>>,
) : V2TIMValueCallback<List<V2TIMMessageReceipt>> {
    /**
     * 获取成功后以回执列表恢复挂起协程。
     */
    override fun onSuccess(receipts: List<V2TIMMessageReceipt>?) {
        // A null receipt list becomes an empty list.
        if (continuation.isActive) continuation.resume(receipts.orEmpty())
    }

    /**
     * 获取失败转换为异常。
     */
    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // Unlike the other callbacks, this one drops the SDK's description and puts only the
            // numeric code in the exception message.
            continuation.resumeWithException(IllegalStateException("Get message read receipts failed: code=$code"))
        }
    }
}
