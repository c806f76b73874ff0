package com.tencent.imsdk.v2

/** Test side of the IM stand-in: a text that [senderID] sends to [groupID] from another device, delivered to [receiverID]'s account. */
object OtherDeviceGroupText {
    fun send(groupID: String, senderID: String, receiverID: String, text: String) {
        val store = IMStore.get()
        store.post {
            val message = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT)
            message.sender = senderID
            message.nickName = store.user(senderID).nickName
            message.groupID = groupID
            message.textElem = V2TIMTextElem().apply { setText(text) }
            store.deliver(message, receiverID)
        }
    }
}
