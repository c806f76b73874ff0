package com.dx.show.app.data.repository

import com.dx.show.app.core.util.StageAttemptKey

/**
 * 发送结果回调，把发送结果交给仓库处理。
 *
 * @param accountId 当前登录用户 ID
 * @param targetId 聊天对象 ID
 * @param strangerState 暂存的发送状态
 */
class SendResultHandler(
    private val accountId: String,
    private val targetId: String,
    private val strangerState: StageAttemptKey?,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // The send result is forwarded as directDelivery, so a failed send still notifies, with
        // false.
        MessageRepository.notifyOutgoing(
            accountId = accountId,
            targetId = targetId,
            strangerState = strangerState,
            directDelivery = success,
        )
    }
}
