package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.isFriendConversation
import com.dx.show.app.data.repository.isStrangerConversation
import com.dx.show.app.data.repository.StrangerMessageState
import com.tencent.imsdk.v2.V2TIMConversation

// Picks the source list for the mode, then keeps only the conversations that belong to it.
fun filterConversations(
    state: StrangerMessageState,
    listMode: ConversationListMode
): List<V2TIMConversation> {
    // Both modes need a branch in each when, so a new mode must be added in both places.
    val source = when (listMode) {
        ConversationListMode.FRIENDS -> state.communicationConversations
        ConversationListMode.STRANGERS -> state.strangerConversations
    }
    // Entries are checked again against friendUserIds; an empty source gives an empty list.
    return source.filter {
        when (listMode) {
            ConversationListMode.FRIENDS -> it.isFriendConversation(state.friendUserIds)
            ConversationListMode.STRANGERS -> it.isStrangerConversation(state.friendUserIds)
        }
    }
}

// Returns the candidate id unless it is blank or equals the given user id.
fun pickOtherUserId(candidate: String, userId: String): String? {
    // A whitespace-only candidate counts as blank, so it also gives null.
    return candidate.takeIf { it.isNotBlank() && it != userId }
}
