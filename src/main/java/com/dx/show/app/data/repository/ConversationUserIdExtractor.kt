/*
 * Returns the conversation's userID, and turns a null, empty or whitespace-only ID into null.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMConversation

object ConversationUserIdExtractor : (V2TIMConversation) -> String? {
    override fun invoke(it: V2TIMConversation): String? {
        return it.userID.takeUnless { userId -> userId.isNullOrBlank() }
    }
}
