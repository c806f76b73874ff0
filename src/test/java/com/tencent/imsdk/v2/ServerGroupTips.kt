package com.tencent.imsdk.v2

/**
 * Test side of the IM stand-in: what the IM server sends when a member changes a group on another device
 * (here [operatorID] changes the notice of [groupID]), delivered to [receiverID]'s account.
 */
object ServerGroupTips {
    fun noticeChanged(groupID: String, operatorID: String, receiverID: String, notice: String) {
        val store = IMStore.get()
        store.post {
            val tips = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS)
            tips.sender = operatorID
            tips.groupID = groupID
            tips.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC
            tips.groupTipsElem = V2TIMGroupTipsElem().apply {
                setGroupID(groupID)
                type = 7
                opMember = store.member(operatorID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER)
                groupChangeInfoList = listOf(V2TIMGroupChangeInfo().apply { type = 3; value = notice })
            }
            store.deliver(tips, receiverID)
        }
    }
}
