/*
 * Pairs a conversation's userID with its faceUrl, and returns null unless both are present and not
 * blank.
 */
package com.dx.show.app.viewmodel

import com.tencent.imsdk.v2.V2TIMConversation

object UserAvatarMapper :
    (V2TIMConversation) -> Pair<String, String>? {
    override fun invoke(conversation: V2TIMConversation): Pair<String, String>? {
        // A value that is only whitespace is treated the same as null.
        val nested = conversation.userID?.takeIf { it.isNotBlank() }
        val self = conversation.faceUrl?.takeIf { it.isNotBlank() }
        return if (nested != null && self != null) nested to self else null
    }
}
