package com.dx.show.app.core.util

/**
 * 陌生人会话状态。
 *
 * flag 位含义：
 * - Bit 0 (flag & 0x01): 是否发送过消息
 * - Bit 1 (flag & 0x02): 是否收到过消息
 * - 发送且收到 → 双方均有消息
 *
 * @property hasSent 是否发送过消息
 * @property hasReceived 是否收到过消息
 */
data class StrangerChatState(
    val stageId: String,
    val hasSent: Boolean = false,
    val hasReceived: Boolean = false,
    val hasPendingSend: Boolean = false,
) {
    /**
     * create reads only bits 0x01 and 0x02, so hasPendingSend is always false here. getFlagBits
     * maps sent only to 0x05 and both to 0x07, and create(id, 0x07) restores both flags.
     */
    companion object {
        /**
         * 由 flag 计算状态
         * @param stageId 会话 ID
         * @param value flag 值
         */
        fun create(stageId: String, value: Int) = StrangerChatState(
            stageId = stageId,
            hasSent = (value and 0x01) != 0,
            hasReceived = (value and 0x02) != 0,
        )
    }

    /** 双方均发过消息 */
    fun isMutual(): Boolean = hasSent && hasReceived

    /**
     * 收到一条消息后，更新对应方向状态。
     * isSelf=true 更新 hasSent，否则更新 hasReceived。
     */
    fun withDirection(isSelf: Boolean): StrangerChatState = if (isSelf) {
        copy(hasSent = true)
    } else {
        copy(hasReceived = true)
    }

    /** 计算 flag 位（0x04 位始终置位） */
    fun getFlagBits(): Int = (if (hasSent) 0x01 else 0) or 0x04 or (if (hasReceived) 0x02 else 0)
}
