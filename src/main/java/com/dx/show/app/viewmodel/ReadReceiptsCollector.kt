/*
 * Forwards each batch of read receipts unchanged to the ViewModel; no filtering by conversation
 * happens here.
 */
package com.dx.show.app.viewmodel

import com.tencent.imsdk.v2.V2TIMMessageReceipt
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听消息已读回执变化。
 * 将收到的回执信息应用到相应的消息上。
 */
internal class ReadReceiptsCollector(private val viewModel: ConversationMessageViewModel) : FlowCollector<List<V2TIMMessageReceipt>> {
    override suspend fun emit(value: List<V2TIMMessageReceipt>) {
        viewModel.applyReadReceipts(value)
    }
}
