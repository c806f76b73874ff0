/*
 * Matches map entries whose conversation has a userID equal to the given userId. A null userID
 * never matches, because userId is non-null.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMConversation

class MatchUserIdEntry(private val userId: String) : (MutableMap.MutableEntry<String, V2TIMConversation>) -> Boolean {
    override fun invoke(it: MutableMap.MutableEntry<String, V2TIMConversation>): Boolean {
        return it.value.userID == userId
    }
}
