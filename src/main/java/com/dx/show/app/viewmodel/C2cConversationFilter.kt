/*
 * Predicate that keeps only conversations whose type is V2TIM_C2C; every other type returns false.
 */
package com.dx.show.app.viewmodel

import com.tencent.imsdk.v2.V2TIMConversation

object C2cConversationFilter :
    (V2TIMConversation) -> Boolean {
    override fun invoke(conversation: V2TIMConversation): Boolean {
        return conversation.type == V2TIMConversation.V2TIM_C2C
    }
}
