/*
 * True only for V2TIM_C2C conversations; as a function object it can be passed straight to filter.
 */
package com.dx.show.app.viewmodel

import com.tencent.imsdk.v2.V2TIMConversation

object PrivateChatFilter :
    (V2TIMConversation) -> Boolean {
    override fun invoke(conversation: V2TIMConversation): Boolean {
        return conversation.type == V2TIMConversation.V2TIM_C2C
    }
}
