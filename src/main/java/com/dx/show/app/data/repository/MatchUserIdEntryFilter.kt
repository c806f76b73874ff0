/*
 * Entry predicate that compares each entry's conversation userID with the stored userId. Only the
 * value is checked, and the map key is ignored.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMConversation

class MatchUserIdEntryFilter(private val userId: String) : (MutableMap.MutableEntry<String, V2TIMConversation>) -> Boolean {
    override fun invoke(it: MutableMap.MutableEntry<String, V2TIMConversation>): Boolean {
        return it.value.userID == userId
    }
}
