/*
 * Wraps MessageRepository's batch read-receipt lookup for burn-after-reading messages behind an
 * invoke operator, so an instance is called like a function.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt

/**
 * 批量查询阅后即焚消息的已读回执
 */
internal class BurnReadReceiptsRef(private val repository: MessageRepository) {
    suspend operator fun invoke(messages: List<V2TIMMessage>): List<V2TIMMessageReceipt> {
        return repository.getBurnMessageReadReceipts(messages)
    }
}
